/*
 * The operation services and the watermark proxy, as ServiceFactory gives them to the platform:
 * persisting temporary attachments, clearing a page's attachment cache, removing images, and the
 * watermark settings.
 */
package kd.bos.service;

import static kd.bos.service.TestPlatform.BILL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.attachment.util.BillFileMappingWriter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.attachment.util.AttachmentManageUtil;
import kd.bos.form.watermark.WaterMark;
import kd.bos.mservice.svc.watermark.IWaterMarkProxy;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.service.attachment.IAttachmentOperateService;
import kd.bos.service.attachment.controller.AttachmentController;
import kd.bos.service.attachment.controller.param.AttachmentDownloadArgs;
import kd.bos.service.attachment.controller.param.AttachmentUploadFileArgs;
import kd.bos.service.image.IImageOperateService;
import kd.bos.service.image.controller.ImageController;
import kd.bos.service.image.controller.param.ImageUploadArgs;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * JUnit creates a new instance for each test, so the services, the image file service and the bill
 * are fresh in every test, while the platform metadata in TestPlatform is shared.
 */
class OperateServicesTest {

    /**
     * The services are created through ServiceFactory by name, the way the platform reaches them,
     * so a wrong registration fails here.
     */
    private final IAttachmentOperateService attachments = (IAttachmentOperateService) ServiceFactory.getService("IAttachmentOperateService");
    private final IImageOperateService images = (IImageOperateService) ServiceFactory.getService("IImageOperateService");
    /**
     * The platform's image file service reads the same storage that ImgFileService hands its calls
     * to, so it can check what removeImage deleted.
     */
    private final FileService imageFiles = FileServiceFactory.getImageFileService();
    private DynamicObject bill;

    /**
     * Every test runs as USER, who holds all four items, on a newly saved bill. Calling
     * TestPlatform.actAs also runs TestPlatform's static setup, which reading the constant BILL
     * alone does not do.
     */
    @BeforeEach
    void setUp() {
        TestPlatform.actAs(TestPlatform.USER);
        bill = TestPlatform.newBill();
    }

    /**
     * Builds an ordered map from alternating keys and values; for example, map("url", p, "name",
     * n) gives {url=p, name=n}. An odd count of arguments throws ArrayIndexOutOfBoundsException,
     * and a non-String key throws ClassCastException.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** A file the page uploaded before the operation, and its entry in a panel payload. */
    private static Map<String, Object> tempFile(String name) {
        // The random UUID in the path keeps files of the same name apart across tests. The size is
        // the name's length, which equals the byte count for these ASCII names; for example,
        // panel.txt gives 9.
        String path = FileServiceFactory.getAttachmentFileService().upload(new FileItem(name,
                "temp/" + UUID.randomUUID() + "/" + name, new ByteArrayInputStream(name.getBytes())));
        return map("url", path, "name", name, "size", name.length());
    }

    /**
     * Lists the bill type of every bos_attachment row bound to the path, one entry per binding.
     */
    private static List<String> billTypesBinding(Object path) {
        return QueryServiceHelper.query("bos_attachment", "fbilltype", new QFilter("ffileid", "=", path).toArray())
                .stream().map(row -> row.getString("fbilltype")).collect(Collectors.toList());
    }

    /**
     * Uploads a 40 by 30 random PNG to the given picture field of this test's bill through the
     * image controller and returns the stored path.
     */
    private String uploadImage(String fieldKey, String name) {
        return new ImageController().uploadImage(new ImageUploadArgs(BILL, bill.getPkValue(), fieldKey),
                TestPlatform.file(name, TestPlatform.png(40, 30))).getData().getPath();
    }

    /**
     * Wraps the given remove entries into the RemoveImage variable with isWeb true, which the log
     * check expects to see as client web.
     */
    private OperateOption removeImageOption(Object... removeMaps) {
        OperateOption option = new OperateOption();
        option.setVariableValue("RemoveImage", SerializationUtils.toJsonString(map("PkId", bill.getPkValue(), "FormId", BILL,
                "AppId", "testapp", "billno", "B-1", "isWeb", true, "remove", Arrays.asList(removeMaps))));
        return option;
    }

    /**
     * Counts the operation log rows whose downloadUrl is the path.
     */
    private static int logRows(String path) {
        return QueryServiceHelper.query("bos_attachment_oplog", "fieldKey", new QFilter("downloadUrl", "=", path).toArray()).size();
    }

    /**
     * Neither payload names the saved bill's id: the panel payload carries PkId "0" and the field
     * payload an empty PkId. Even so, the asserts expect three things afterwards: the panel file
     * can be downloaded from this bill's panel, the field file's tempfile is set to "0", and both
     * variables are gone from the option.
     */
    @Test
    void persistAttachmentsBindsPanelFilesAndMarksFieldFilesSaved() {
        Map<String, Object> panelFile = tempFile("panel.txt");
        String fieldPath = new AttachmentController().uploadFile(new AttachmentUploadFileArgs(BILL, bill.getPkValue(), "attfield"),
                TestPlatform.file("field.txt", "field".getBytes())).getData().getPath();
        // The uid of the field file's bd_attachment row is what the AttachmentField payload lists.
        Object uid = QueryServiceHelper.query("bd_attachment", "uid", new QFilter("url", "=", fieldPath).toArray()).get(0).get("uid");
        OperateOption option = new OperateOption();
        option.setVariableValue("AttachmentPanel", SerializationUtils.toJsonString(map("PkId", "0", "FormId", BILL,
                "AppId", "testapp", "BillNo", "B-1", "AttachmentInfo", map("attachmentpanel", Arrays.asList(panelFile)))));
        option.setVariableValue("AttachmentField", SerializationUtils.toJsonString(map("PkId", "",
                "AttachmentInfo", map("attfield", Arrays.asList(map("uid", uid))))));

        attachments.persistAttachments(option, new DynamicObject[]{bill});

        assertTrue(new AttachmentController().download(new AttachmentDownloadArgs(BILL, bill.getPkValue(), "attachmentpanel",
                (String) panelFile.get("url"))).isStatus());
        assertEquals("0", QueryServiceHelper.query("bd_attachment", "tempfile", new QFilter("uid", "=", uid).toArray())
                .get(0).getString("tempfile"));
        assertFalse(option.containsVariable("AttachmentPanel"));
        assertFalse(option.containsVariable("AttachmentField"));
    }

    /**
     * ShareAttsMsg maps each panel key to a bill type. shared.txt sits under attachmentpanel,
     * which maps to other_bill, so it must be bound only to other_bill. own.txt sits under
     * secondpanel, which maps to an empty string, so it is bound to BILL.
     */
    @Test
    void sharedPanelFilesAreBoundOnlyInTheEntityTheShareNames() {
        Map<String, Object> shared = tempFile("shared.txt");
        Map<String, Object> own = tempFile("own.txt");
        OperateOption option = new OperateOption();
        option.setVariableValue("AttachmentPanel", SerializationUtils.toJsonString(map("PkId", bill.getPkValue(), "FormId", BILL,
                "AttachmentInfo", map("attachmentpanel", Arrays.asList(shared), "secondpanel", Arrays.asList(own)),
                "ShareAttsMsg", map("attachmentpanel", "other_bill", "secondpanel", ""))));

        attachments.persistAttachments(option, new DynamicObject[]{bill});

        assertEquals(Arrays.asList("other_bill"), billTypesBinding(shared.get("url")));
        assertEquals(Arrays.asList(BILL), billTypesBinding(own.get("url")));
    }

    @Test
    void deleteAttachCacheClearsTheEntitysFieldCachesSubEntriesIncluded() {
        String pageId = "page-" + bill.getPkValue();
        IClientViewProxy page = SessionManager.getCurrent().openView(pageId, bill).getService(IClientViewProxy.class);
        List<String> fields = Arrays.asList("attfield", "entryatt", "subatt");
        // Each of the three fields gets an attach_ list naming two cache ids, and each id gets its
        // own cached value.
        for (String field : fields) {
            page.postBack("attach_" + field, "[\"" + field + "-1\",\"" + field + "-2\"]");
            page.postBack(field + "-1", "cached");
            page.postBack(field + "-2", "cached");
        }

        // A page that does not exist and an entity key that does not exist must both leave every
        // cache in place; this is checked through the second id of each field.
        attachments.deleteAttachCache("no-such-page", "entry");
        attachments.deleteAttachCache(pageId, "no_such_entity");
        fields.forEach(field -> assertNotNull(page.getViewState(field + "-2")));
        // Clearing entry removes the lists and cached values of entryatt, and also of subatt,
        // whose sub-entry grid sits inside the entry grid. It leaves the header field attfield
        // alone.
        attachments.deleteAttachCache(pageId, "entry");

        for (String field : Arrays.asList("entryatt", "subatt")) {
            assertNull(page.getViewState("attach_" + field));
            assertNull(page.getViewState(field + "-1"));
            assertNull(page.getViewState(field + "-2"));
        }
        assertNotNull(page.getViewState("attach_attfield"));
        assertNotNull(page.getViewState("attfield-1"));
    }

    /**
     * An image with reference count 1 and a mapping record is the case that gets deleted. The file
     * and its mapping go, one log row records the field key, the bill id as a string, the file
     * name and client web, and the RemoveImage variable is removed.
     */
    @Test
    void removeImageDeletesAnUnreferencedImageDropsItsMappingAndLogsIt() {
        String path = uploadImage("picture", "photo.png");
        BillFileMappingWriter.addMappingRecord(path, "image");
        AttachmentManageUtil.setRefCount(path, 1);
        OperateOption option = removeImageOption(map("url", path, "fieldKey", "picture"));

        images.removeImage(option, new DynamicObject[]{bill});

        assertFalse(imageFiles.exists(path));
        assertFalse(BillFileMappingWriter.hasMappingRecord(path, "image"));
        DynamicObject log = QueryServiceHelper.query("bos_attachment_oplog", "fieldKey,billPkId,fileName,client",
                new QFilter("downloadUrl", "=", path).toArray()).get(0);
        assertEquals("picture", log.getString("fieldKey"));
        assertEquals(String.valueOf(bill.getPkValue()), log.getString("billPkId"));
        assertEquals("photo.png", log.getString("fileName"));
        assertEquals("web", log.getString("client"));
        assertFalse(option.containsVariable("RemoveImage"));
    }

    @Test
    void removeImageKeepsReferencedImagesAndRemovesThumbnailsWithTheOriginal() {
        // small and tiny are the thumbnail tags TestPlatform gives thumbpicture, so images
        // uploaded to that field have thumbnails under those tags.
        List<Map<String, Object>> thumbs = Arrays.asList(map("thumbnailsTag", "small"), map("thumbnailsTag", "tiny"));
        String referenced = uploadImage("picture", "kept.png");
        AttachmentManageUtil.setRefCount(referenced, 2);
        String thumbnailed = uploadImage("thumbpicture", "thumb.png");
        String referencedThumbnailed = uploadImage("thumbpicture", "keptthumb.png");
        AttachmentManageUtil.setRefCount(referencedThumbnailed, 2);
        // A text file stored in image storage is given the same thumbnail parameters; the asserts
        // expect the removal to keep it and log nothing.
        String document = imageFiles.upload(new FileItem("doc.txt", "docs/" + UUID.randomUUID() + "/doc.txt",
                new ByteArrayInputStream("text".getBytes())));

        images.removeImage(removeImageOption(map("url", referenced), map("url", thumbnailed, "thumbparam", thumbs),
                map("url", referencedThumbnailed, "thumbparam", thumbs), map("url", document, "thumbparam", thumbs)),
                new DynamicObject[]{bill});

        // The image with reference count 2 stays but is still logged once. The unreferenced
        // thumbnailed image goes together with its thumbnails, which are named by inserting
        // _thumbnails_ and the tag before .png (for example, a.png gives a_thumbnails_small.png).
        // The referenced one keeps its thumbnail.
        assertTrue(imageFiles.exists(referenced));
        assertEquals(1, logRows(referenced));
        for (String path : Arrays.asList(thumbnailed, thumbnailed.replace(".png", "_thumbnails_small.png"),
                thumbnailed.replace(".png", "_thumbnails_tiny.png"))) {
            assertFalse(imageFiles.exists(path), path);
        }
        assertTrue(imageFiles.exists(referencedThumbnailed));
        assertTrue(imageFiles.exists(referencedThumbnailed.replace(".png", "_thumbnails_small.png")));
        assertTrue(imageFiles.exists(document));
        assertEquals(0, logRows(document));
    }

    /**
     * A form with no watermark gives an empty settings map. The set and load calls must return the
     * same WaterMark instance, and the flat map holds 14 entries, including addpreviewwatermark
     * false, which the test never sets.
     */
    @Test
    void waterMarkProxyPassesThroughTheCacheAndFlattensTheSettings() {
        IWaterMarkProxy proxy = (IWaterMarkProxy) ServiceFactory.getService("IWaterMarkProxy");
        assertTrue(proxy.getAttachmentWaterMark("form_without_mark").isEmpty());
        WaterMark mark = new WaterMark();
        mark.setObjectId("marked_form");
        mark.setText("SECRET");
        mark.setFontSize(14);
        mark.setAddDownloadWatermark(true);
        mark.setDensity(3);

        assertSame(mark, proxy.setWaterMarkText(mark));
        assertSame(mark, proxy.loadFromCache("marked_form"));
        Map<String, Object> settings = proxy.getAttachmentWaterMark("marked_form");

        assertEquals(14, settings.size());
        assertEquals("SECRET", settings.get("text"));
        assertEquals(14, settings.get("fontSize"));
        assertEquals(true, settings.get("adddownloadwatermark"));
        assertEquals(false, settings.get("addpreviewwatermark"));
        assertEquals(3, settings.get("density"));
        assertEquals("marked_form", settings.get("objectId"));
    }
}
