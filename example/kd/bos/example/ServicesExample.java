/*
 * Starts every job of the attachment and image services once, as the platform would: it does the
 * host's part (request context, grants, one bill type and its form, one saved bill with one entry
 * row), then calls the two open API controllers and the three services that ServiceFactory gives,
 * and prints what each returns. Arguments: the paths of an attachment file and an image file.
 */
package kd.bos.example;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.field.AttachmentEdit;
import kd.bos.form.watermark.WaterMark;
import kd.bos.mservice.svc.watermark.IWaterMarkProxy;
import kd.bos.mvc.SessionManager;
import kd.bos.openapi.api.model.OpenApiResponse;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.common.result.OpenApiFile;
import kd.bos.openapi.service.context.ServiceApiContext;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.service.attachment.IAttachmentOperateService;
import kd.bos.service.attachment.controller.AttachmentController;
import kd.bos.service.attachment.controller.param.AttachmentDownloadArgs;
import kd.bos.service.attachment.controller.param.AttachmentUploadFileArgs;
import kd.bos.service.attachment.controller.result.AttachmentUploadFileResult;
import kd.bos.service.image.IImageOperateService;
import kd.bos.service.image.controller.ImageController;
import kd.bos.service.image.controller.param.ImageDownloadArgs;
import kd.bos.service.image.controller.param.ImageUploadArgs;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * The steps in main run in a fixed order because later steps use what earlier ones return. Step 2
 * downloads the path that step 1 stored, step 5 looks that path up and its option is reused in
 * step 7, and step 7 removes the image that step 3 uploaded.
 */
public class ServicesExample {

    /**
     * This one key serves as the entity name, the form metadata key, the permission target and the
     * FormId of every payload, so changing it here changes all of them together.
     */
    private static final String BILL = "demo_bill";

    /**
     * args[0] is the attachment file and args[1] the image file. With fewer than two arguments the
     * first lines throw ArrayIndexOutOfBoundsException, and an unreadable file fails at
     * Files.readAllBytes just before the step that needs it.
     */
    public static void main(String[] args) throws Exception {
        Path attachmentFile = Paths.get(args[0]);
        Path imageFile = Paths.get(args[1]);
        // User 1 is the user that the loop below grants the bill's permission items to, so the
        // controller calls run as a user who holds them.
        RequestContext.set(new RequestContext(1L, "tenant", "account"));
        // Sets a new OpenApiResponse in the open API context before any controller is called.
        ServiceApiContext.setResponse(new OpenApiResponse<>());
        // These are the same four item ids that TestPlatform names MODIFY, VIEW, UPLOAD and
        // DOWNLOAD, each granted to user 1 on BILL.
        for (String permItem : new String[]{"4715a0df000000ac", "47150e89000000ac", "2NJ5SR4NUEJ=", "2NJ5XVVCMBCL"}) {
            PermissionServiceHelper.grant(1L, BILL, permItem);
        }

        // The property and entry objects below are not kept in variables. Each is given the type
        // it belongs to in its constructor, and the fields are later reached only through their
        // keys.
        MainEntityType billType = new MainEntityType(BILL, "FId", "demo", "demo");
        new AttachmentProp("attachmentfield", "t_demo_attachmentfield", billType, "");
        new PictureProp("picturefield", "FPicture", billType, 0, null);
        // entryentity is used again as the form container's key, as the collection the bill's row
        // is added to, and as the entity key passed to deleteAttachCache in step 6.
        EntryType entryType = new EntryType("entryentity", billType, "FEntryId");
        new AttachmentProp("entryattachmentfield", "t_demo_entryattachment", entryType, "");
        // The type is cached before the bill is built and saved, so the services called later with
        // the form id BILL can look it up.
        EntityMetadataCache.put(billType);
        FormRoot form = new FormRoot(BILL);
        // The entry field is placed inside a container keyed like the entry. In the tests,
        // deleteAttachCache clears the fields found under the container of the entity it is given,
        // and step 6 relies on that.
        Container entryGrid = new Container("entryentity");
        entryGrid.getItems().add(new AttachmentEdit("entryattachmentfield"));
        form.getItems().add(new AttachmentPanel("attachmentpanel", ""));
        form.getItems().add(new AttachmentEdit("attachmentfield"));
        form.getItems().add(entryGrid);
        FormMetadataCache.put(BILL, form);

        DynamicObject bill = new DynamicObject(billType);
        bill.set("billno", "DEMO-001");
        bill.getDynamicObjectCollection("entryentity").addNew();
        // Saving gives the bill and its one entry row their ids, which are read afterwards. The
        // upload needs both ids because its field sits on the entry.
        SaveServiceHelper.save(new DynamicObject[]{bill});
        Object billId = bill.getPkValue();
        Object entryId = bill.getDynamicObjectCollection("entryentity").get(0).getPkValue();

        String fileName = attachmentFile.getFileName().toString();
        byte[] fileData = Files.readAllBytes(attachmentFile);
        // Step 1 uploads the file into the entry's attachment field through the open API
        // controller, passing the bill id and the entry row id. The result's path is the stored
        // location that the next steps use.
        CustomApiResult<AttachmentUploadFileResult> uploaded = new AttachmentController().uploadFile(
                new AttachmentUploadFileArgs(BILL, billId, entryId, null, null, "entryattachmentfield", "example", null),
                new OpenApiFile(fileName, "application/octet-stream", false, fileData));
        show("1 upload attachment", uploaded);
        String path = uploaded.getData().getPath();
        // The stored path is URL-encoded with UTF-8 before it is passed as the download argument;
        // step 5 does the same for the temporary path.
        show("2 download attachment", new AttachmentController().download(new AttachmentDownloadArgs(BILL, billId,
                "entryattachmentfield", URLEncoder.encode(path, "UTF-8"), entryId, null)));

        String imageName = imageFile.getFileName().toString();
        // The image goes to the header picture field with an empty content type. The download in
        // step 4 names only the bill and the field, not the path.
        CustomApiResult<? extends AttachmentUploadFileResult> image = new ImageController().uploadImage(new ImageUploadArgs(BILL, billId, "picturefield"),
                new OpenApiFile(imageName, "", false, Files.readAllBytes(imageFile)));
        show("3 upload image", image);
        show("4 download image", new ImageController().downloadImage(new ImageDownloadArgs(BILL, billId, "picturefield")));

        // Stores the same bytes straight into the attachment file service under a temp/ path, as
        // the tests' tempFile helper does for a file a page uploaded before the operation. A new
        // ByteArrayInputStream is made because each upload reads its own stream.
        String tempPath = FileServiceFactory.getAttachmentFileService().upload(
                new FileItem(fileName, "temp/" + fileName, new ByteArrayInputStream(fileData)));
        // A panel file entry carries the url, the name and the byte size; for example, a 12-byte
        // file gives size 12.
        Map<String, Object> panelFile = new HashMap<>();
        panelFile.put("url", tempPath);
        panelFile.put("name", fileName);
        panelFile.put("size", fileData.length);
        // Finds the bd_attachment row of the step-1 file by its stored path to get its uid; get(0)
        // throws if the query returns no row.
        Object uid = QueryServiceHelper.query("bd_attachment", "uid", new QFilter("url", "=", path).toArray()).get(0).get("uid");
        OperateOption option = new OperateOption();
        // The AttachmentPanel payload names the saved bill's id and lists the temporary file under
        // the panel key. The AttachmentField payload carries PkId 0 and lists the step-1 file by
        // uid under its field key. persistAttachments also receives the bill itself in the array.
        option.setVariableValue("AttachmentPanel", SerializationUtils.toJsonString(payload(billId,
                singletonList("attachmentpanel", panelFile))));
        option.setVariableValue("AttachmentField", SerializationUtils.toJsonString(payload(0,
                singletonList("entryattachmentfield", singletonMap("uid", uid)))));
        // ServiceFactory creates a new AttachmentOperateServiceImpl on each call, so this one
        // instance is kept for steps 5 and 6.
        IAttachmentOperateService attachmentService = (IAttachmentOperateService) ServiceFactory.getService("IAttachmentOperateService");
        attachmentService.persistAttachments(option, new DynamicObject[]{bill});
        // Prints the tempfile column of the step-1 file; the tests expect "0" once
        // persistAttachments has run.
        System.out.println("5 persist attachments: field file tempfile="
                + QueryServiceHelper.query("bd_attachment", "tempfile", new QFilter("uid", "=", uid).toArray()).get(0).get("tempfile"));
        // The persisted panel file is then downloaded through the panel key by its temporary path,
        // without an entry id.
        show("5 download persisted panel file", new AttachmentController().download(new AttachmentDownloadArgs(BILL, billId,
                "attachmentpanel", URLEncoder.encode(tempPath, "UTF-8"))));

        // Opens a page for the bill and fills its view state: attach_entryattachmentfield holds a
        // JSON array of cache ids, and each id holds its cached upload.
        IClientViewProxy page = SessionManager.getCurrent().openView("page-1", bill).getService(IClientViewProxy.class);
        page.postBack("attach_entryattachmentfield", "[\"upload-cache-1\"]");
        page.postBack("upload-cache-1", "cached upload");
        // Clears the page's cached uploads for the fields under entryentity; the tests expect both
        // printed values to be null afterwards.
        attachmentService.deleteAttachCache("page-1", "entryentity");
        System.out.println("6 delete attachment cache: attach_entryattachmentfield=" + page.getViewState("attach_entryattachmentfield")
                + ", upload-cache-1=" + page.getViewState("upload-cache-1"));

        String imagePath = image.getData().getPath();
        // The RemoveImage payload reuses payload() with no AttachmentInfo and adds isWeb and a
        // one-item remove list holding the step-3 image path. It goes on the option from step 5;
        // in the tests, persistAttachments removes its two variables from that option.
        Map<String, Object> removeImage = payload(billId, null);
        removeImage.put("isWeb", true);
        removeImage.put("remove", Collections.singletonList(singletonMap("url", imagePath)));
        option.setVariableValue("RemoveImage", SerializationUtils.toJsonString(removeImage));
        ((IImageOperateService) ServiceFactory.getService("IImageOperateService")).removeImage(option, new DynamicObject[]{bill});
        // Prints whether the image file is still in storage and how many operation log rows name
        // its path.
        System.out.println("7 remove image: still stored=" + FileServiceFactory.getImageFileService().exists(imagePath)
                + ", oplog rows=" + QueryServiceHelper.query("bos_attachment_oplog", "downloadUrl",
                new QFilter("downloadUrl", "=", imagePath).toArray()).size());

        // The watermark is set for BILL and read back twice: once as the cached WaterMark and once
        // as a flat settings map, which is copied into a TreeMap so the keys print in sorted
        // order.
        IWaterMarkProxy waterMarkProxy = (IWaterMarkProxy) ServiceFactory.getService("IWaterMarkProxy");
        WaterMark waterMark = new WaterMark();
        waterMark.setObjectId(BILL);
        waterMark.setText("CONFIDENTIAL");
        waterMark.setVisible(true);
        waterMarkProxy.setWaterMarkText(waterMark);
        System.out.println("8 watermark: loaded text=" + waterMarkProxy.loadFromCache(BILL).getText()
                + ", attachment settings=" + new TreeMap<>(waterMarkProxy.getAttachmentWaterMark(BILL)));
    }

    /**
     * Builds the JSON payload shape that both operation services read: bill id, form, app, bill
     * number and the per-field file lists. The bill number goes in under BillNo, which the tests
     * send with panel payloads, and under billno, which they send with image removal.
     */
    private static Map<String, Object> payload(Object pkId, Map<String, Object> attachmentInfo) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("PkId", pkId);
        payload.put("FormId", BILL);
        payload.put("AppId", "demo");
        payload.put("BillNo", "DEMO-001");
        payload.put("billno", "DEMO-001");
        payload.put("AttachmentInfo", attachmentInfo);
        return payload;
    }

    /**
     * Despite its name it returns a map with one key whose value is a one-element immutable list;
     * for example, ("attachmentpanel", panelFile) gives {attachmentpanel=[panelFile]}.
     */
    private static Map<String, Object> singletonList(String key, Object item) {
        return singletonMap(key, Collections.singletonList(item));
    }

    /**
     * Unlike Collections.singletonMap, the returned HashMap can still be changed.
     */
    private static Map<String, Object> singletonMap(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /**
     * A successful result prints the file name, content type and byte count when its data is an
     * OpenApiFile, and the stored path when it is an upload result, ImageUploadResult included;
     * for any other data it prints nothing more. A failed result prints its error code and message
     * instead.
     */
    private static void show(String job, CustomApiResult<?> result) {
        Object data = result.getData();
        String shown = data instanceof OpenApiFile
                ? "file " + ((OpenApiFile) data).getFileName() + ", " + ((OpenApiFile) data).getContentType() + ", "
                        + ((OpenApiFile) data).getFileData().length + " bytes"
                : data instanceof AttachmentUploadFileResult ? "path " + ((AttachmentUploadFileResult) data).getPath() : "";
        System.out.println(job + ": " + (result.isStatus() ? "success, " + shown
                : "fail " + result.getErrorCode() + ": " + result.getMessage()));
    }
}
