/*
 * Open API image upload and download through ImageController, with the stand-in platform as the
 * host joins it: picture fields on header, entry and sub-entry rows, compression, thumbnails,
 * size limits and the codes of the failures.
 */
package kd.bos.service.image.controller;

import static kd.bos.service.TestPlatform.BILL;
import static kd.bos.service.TestPlatform.actAs;
import static kd.bos.service.TestPlatform.entryRow;
import static kd.bos.service.TestPlatform.file;
import static kd.bos.service.TestPlatform.png;
import static kd.bos.service.TestPlatform.subEntryRow;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.service.context.ServiceApiContext;
import kd.bos.orm.query.QFilter;
import kd.bos.service.TestPlatform;
import kd.bos.service.image.controller.param.ImageDownloadArgs;
import kd.bos.service.image.controller.param.ImageUploadArgs;
import kd.bos.service.image.controller.result.ImageDownloadResult;
import kd.bos.service.image.controller.result.ImageUploadResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class ImageControllerTest {

    /**
     * A 40 by 30 PNG from TestPlatform. The thumbnail test expects widths 20 and 10, which are
     * half and a quarter of this 40-pixel width.
     */
    private static final byte[] IMAGE = png(40, 30);
    /**
     * All system properties these tests set. tearDown clears each one after every test, so a test
     * that fails part way leaves no limit behind.
     */
    private static final String[] SETTINGS = {"compresspicsize", "fileserver.maxuploadsize", "maxuploadimagesize",
        "uploadFile.minute.limit", "download.minute.limit"};

    private final ImageController controller = new ImageController();
    private DynamicObject bill;
    /**
     * The new bill's key, held because nearly every ImageUploadArgs and ImageDownloadArgs here
     * uses it.
     */
    private Object billId;

    @BeforeEach
    void setUp() {
        actAs(TestPlatform.USER);
        bill = TestPlatform.newBill();
        billId = bill.getPkValue();
    }

    @AfterEach
    void tearDown() {
        for (String setting : SETTINGS) {
            System.clearProperty(setting);
        }
    }

    /**
     * Asserts the upload succeeded, showing the controller's message if not, and returns the path
     * stored in the picture field.
     */
    private String upload(ImageUploadArgs args, String name, byte[] data) {
        CustomApiResult<ImageUploadResult> result = controller.uploadImage(args, file(name, data));
        assertTrue(result.isStatus(), result.getMessage());
        return result.getData().getPath();
    }

    /**
     * Reads the raw stored bytes back from the image file service. This lets tests compare them
     * with what was uploaded or decode them.
     */
    private static byte[] stored(String path) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileServiceFactory.getImageFileService().download(path, out, null);
        return out.toByteArray();
    }

    /**
     * ImageIO.read returns null when no installed reader recognises the data, so assertNotNull on
     * its result checks that the bytes decode as an image.
     */
    private static BufferedImage read(byte[] data) throws IOException {
        return ImageIO.read(new ByteArrayInputStream(data));
    }

    /**
     * Loads the bill again from storage, so field checks see saved values rather than the
     * in-memory bill.
     */
    private DynamicObject savedBill() {
        return BusinessDataServiceHelper.load(BILL, "id", new QFilter("id", "=", billId).toArray())[0];
    }

    /**
     * Compares the error code as well as the message, since image failures carry a code for each
     * check.
     */
    private static void assertFails(String code, String message, CustomApiResult<?> result) {
        assertFalse(result.isStatus());
        assertEquals(code, result.getErrorCode());
        assertEquals(message, result.getMessage());
    }

    @Test
    void uploadStoresImageAndWritesItsPathIntoTheField() {
        String path = upload(new ImageUploadArgs(BILL, billId, "picture"), "photo.png", IMAGE);

        assertArrayEquals(IMAGE, stored(path));
        // The stored bytes equal the upload, and the field holds the same path that the result
        // returned.
        assertEquals(path, savedBill().getString("picture"));
    }

    @Test
    void downloadGivesStoredImageWithItsNameAndContentType() {
        upload(new ImageUploadArgs(BILL, billId, "picture"), "photo.png", IMAGE);

        CustomApiResult<ImageDownloadResult> result = controller.downloadImage(new ImageDownloadArgs(BILL, billId, "picture"));

        assertTrue(result.isStatus(), result.getMessage());
        assertArrayEquals(IMAGE, result.getData().getFileData());
        assertEquals("photo.png", result.getData().getFileName());
        // The result reports image/png while the response header is still
        // application/octet-stream.
        assertEquals("image/png", result.getData().getContentType());
        assertEquals("application/octet-stream", ServiceApiContext.getResponse().getResponseHeaders().get("Content-Type"));
    }

    @Test
    void entryAndSubEntryPictureFieldsAreWrittenAndReadOnTheirRow() {
        Object entryId = entryRow(bill).getPkValue();
        Object subEntryId = subEntryRow(bill).getPkValue();

        String entryPath = upload(new ImageUploadArgs(BILL, billId, entryId, null, "entrypicture"), "entry.png", IMAGE);
        // For the sub-entry upload the entry id is passed as a String, and the written field must
        // still land on the right sub-entry row.
        String subEntryPath = upload(new ImageUploadArgs(BILL, billId, String.valueOf(entryId), subEntryId, "subpicture"), "sub.png", IMAGE);

        DynamicObject saved = savedBill();
        assertEquals(entryPath, entryRow(saved).getString("entrypicture"));
        assertEquals(subEntryPath, subEntryRow(saved).getString("subpicture"));
        assertEquals("entry.png", controller.downloadImage(
                new ImageDownloadArgs(BILL, billId, entryId, null, "entrypicture", true)).getData().getFileName());
        CustomApiResult<ImageDownloadResult> subEntry = controller.downloadImage(
                new ImageDownloadArgs(BILL, billId, entryId, subEntryId, "subpicture", true));
        assertEquals("sub.png", subEntry.getData().getFileName());
        assertArrayEquals(IMAGE, subEntry.getData().getFileData());
    }

    @Test
    void imagePastTheCompressionThresholdIsStoredCompressed() throws IOException {
        // The test reads the threshold in KB: 20 here is compared as 20 * 1024 bytes. The 200 by
        // 200 PNG must be above that and be stored at or below it. The stored bytes must also
        // still decode as an image.
        System.setProperty("compresspicsize", "20");
        byte[] large = png(200, 200);

        byte[] compressed = stored(upload(new ImageUploadArgs(BILL, billId, "picture"), "large.png", large));

        assertTrue(large.length > 20 * 1024 && compressed.length <= 20 * 1024, String.valueOf(compressed.length));
        assertNotNull(read(compressed));
        // The 40 by 30 image under the same threshold is stored unchanged.
        assertArrayEquals(IMAGE, stored(upload(new ImageUploadArgs(BILL, billId, "picture"), "small.png", IMAGE)));
    }

    @Test
    void thumbnailsAreStoredScaledBesideTheOriginal() throws IOException {
        // Even with the threshold set to 1, the test expects the original bytes on a thumbnail
        // field and the thumbnails in separate files.
        System.setProperty("compresspicsize", "1");

        String path = upload(new ImageUploadArgs(BILL, billId, "thumbpicture"), "thumb.png", IMAGE);

        assertTrue(path.endsWith("/thumb.png"), path);
        assertArrayEquals(IMAGE, stored(path));
        assertEquals(path, savedBill().getString("thumbpicture"));
        // Thumbnails are looked up by inserting a suffix before the extension, so ".../thumb.png"
        // becomes ".../thumb_thumbnails_small.png" and ".../thumb_thumbnails_tiny.png". Their
        // widths are 20 and 10.
        assertEquals(20, read(stored(path.replace(".png", "_thumbnails_small.png"))).getWidth());
        assertEquals(10, read(stored(path.replace(".png", "_thumbnails_tiny.png"))).getWidth());
    }

    @Test
    void sizeLimitIsTheSmallestOfFileServiceParameterAndField() {
        byte[] big = png(700, 700);
        ImageUploadArgs picture = new ImageUploadArgs(BILL, billId, "picture");

        // The 700 by 700 PNG prints as 1.40M. It is refused on "smallpicture" against 1.00M but
        // accepted on "picture" while no properties are set.
        assertTrue(controller.uploadImage(new ImageUploadArgs(BILL, billId, "smallpicture"), file("big.png", big))
                .getMessage().startsWith("图片大小(1.40M)超过最大值(1.00M)限制"));
        upload(picture, "big.png", big);
        // With maxuploadimagesize at 1 the same file is refused on "picture" too, this time with
        // the FILE_SIZE_OVER_LIMIT code.
        System.setProperty("maxuploadimagesize", "1");
        CustomApiResult<ImageUploadResult> overParameter = controller.uploadImage(picture, file("big.png", big));
        assertEquals("FILE_SIZE_OVER_LIMIT", overParameter.getErrorCode());
        assertTrue(overParameter.getMessage().startsWith("图片大小(1.40M)超过最大值(1.00M)限制"));
        // With maxuploadimagesize at 0 and fileserver.maxuploadsize at 100, even the small image
        // is refused, and both sizes print as 0.00M.
        System.setProperty("maxuploadimagesize", "0");
        System.setProperty("fileserver.maxuploadsize", "100");
        assertTrue(controller.uploadImage(picture, file("photo.png", IMAGE)).getMessage().startsWith("图片大小(0.00M)超过最大值(0.00M)限制"));
    }

    @Test
    void uploadFailuresCarryTheServiceCode() {
        ImageUploadArgs picture = new ImageUploadArgs(BILL, billId, "picture");
        String wrongField = "图片字段标识填写错误。";

        assertFails("EMPTY_FILE", "未上传文件或文件内容为空，上传失败。", controller.uploadImage(picture, file("photo.png", new byte[0])));
        assertFails("PARAMS_ERROR", "实体标识填写错误。",
                controller.uploadImage(new ImageUploadArgs("no_such_bill", billId, "picture"), file("photo.png", IMAGE)));
        actAs(TestPlatform.NOBODY);
        assertFails("NO_BILL_PERMISSION", "无单据修改权限，请检查相关权限。", controller.uploadImage(picture, file("photo.png", IMAGE)));
        actAs(TestPlatform.USER);
        // An attachment field key is not a picture field, so it gets the wrong-field message under
        // PARAMS_ERROR.
        assertFails("PARAMS_ERROR", wrongField,
                controller.uploadImage(new ImageUploadArgs(BILL, billId, "attfield"), file("photo.png", IMAGE)));
        assertFails("NONSTANDARD_FILE_SUFFIX", "photo文件无后缀名，不支持上传。", controller.uploadImage(picture, file("photo", IMAGE)));
        assertFails("NONSTANDARD_FILE_NAME", "文件名不能包含下列任何字符：?。", controller.uploadImage(picture, file("ph?oto.png", IMAGE)));
        // A .png name with bytes that are not an image is refused with NONSTANDARD_FILE_SUFFIX and
        // the list of allowed image types.
        assertFails("NONSTANDARD_FILE_SUFFIX", "仅支持上传图片文件类型：“.jpg”、“.jpeg”、“.png”、“.bmp”、“.gif”。",
                controller.uploadImage(picture, file("fake.png", "no image".getBytes())));
        // A field on entry rows without any row key, the -1 bill, and the -1 entry paired with a
        // real sub-entry each get their own code and message.
        assertFails("PARAMS_ERROR", "单据体行主键或子单据体行主键为空。",
                controller.uploadImage(new ImageUploadArgs(BILL, billId, "entrypicture"), file("photo.png", IMAGE)));
        assertFails("NO_DATA", "单据数据不存在，请检查参数。",
                controller.uploadImage(new ImageUploadArgs(BILL, -1L, "picture"), file("photo.png", IMAGE)));
        assertFails("NO_DATA", "未找到图片字段数据，请检查参数。", controller.uploadImage(new ImageUploadArgs(BILL, billId, -1L,
                subEntryRow(bill).getPkValue(), "subpicture"), file("photo.png", IMAGE)));
        System.setProperty("uploadFile.minute.limit", "0");
        // An upload rate limit of 0 gives UPLOAD_FREQUENCY_OVER_LIMIT. The download limit below
        // gives LIMIT_REQ instead.
        assertEquals("UPLOAD_FREQUENCY_OVER_LIMIT", controller.uploadImage(picture, file("photo.png", IMAGE)).getErrorCode());
    }

    @Test
    void downloadFailuresCarryTheServiceCode() {
        // Saves a second bill whose two entry rows both carry id 7. The download by entry key 7
        // then matches more than one row and gets DUPLICATE_DATA.
        DynamicObject duplicated = new DynamicObject(EntityMetadataCache.getDataEntityType(BILL));
        duplicated.getDynamicObjectCollection("entry").addNew().set("id", 7L);
        duplicated.getDynamicObjectCollection("entry").addNew().set("id", 7L);
        SaveServiceHelper.save(new DynamicObject[]{duplicated});
        String wrongField = "图片字段标识填写错误。";

        // A field key of a single space counts as missing, giving the required-parameter message.
        assertFails("PARAMS_ERROR", "必录参数未填写。", controller.downloadImage(new ImageDownloadArgs(BILL, billId, " ")));
        assertFails("PARAMS_ERROR", "实体标识填写错误。", controller.downloadImage(new ImageDownloadArgs("no_such_bill", billId, "picture")));
        actAs(TestPlatform.NOBODY);
        assertFails("NO_BILL_PERMISSION", "无单据查看权限，请检查相关权限。", controller.downloadImage(new ImageDownloadArgs(BILL, billId, "picture")));
        actAs(TestPlatform.VIEWER);
        // VIEWER passes the bill view check, and the code is compared as spelled, NO_PERMISSON.
        assertEquals("NO_PERMISSON", controller.downloadImage(new ImageDownloadArgs(BILL, billId, "picture")).getErrorCode());
        actAs(TestPlatform.USER);
        assertFails("PARAMS_ERROR", wrongField, controller.downloadImage(new ImageDownloadArgs(BILL, billId, "nosuchfield")));
        assertFails("PARAMS_ERROR", "单据体行主键或子单据体行主键为空。",
                controller.downloadImage(new ImageDownloadArgs(BILL, billId, "entrypicture")));
        assertFails("NO_DATA", "单据数据不存在，请检查参数。", controller.downloadImage(new ImageDownloadArgs(BILL, -1L, "picture")));
        assertFails("DUPLICATE_DATA", "单据数据存在多行，请检查参数。", controller.downloadImage(
                new ImageDownloadArgs(BILL, duplicated.getPkValue(), 7L, null, "entrypicture", false)));
        // The picture field is still empty on the fresh bill, so NO_PICTURE_PATH comes before any
        // upload in this test.
        assertFails("NO_PICTURE_PATH", "单据图片字段无图片路径。", controller.downloadImage(new ImageDownloadArgs(BILL, billId, "picture")));
        String path = upload(new ImageUploadArgs(BILL, billId, "picture"), "photo.png", IMAGE);
        // The field keeps the path after the stored file is deleted, so the download reaches the
        // file lookup and gets FILE_DOES_NOT_EXIST.
        FileServiceFactory.getImageFileService().delete(path);
        assertFails("FILE_DOES_NOT_EXIST", "图片文件不存在。", controller.downloadImage(new ImageDownloadArgs(BILL, billId, "picture")));
        System.setProperty("download.minute.limit", "0");
        assertEquals("LIMIT_REQ", controller.downloadImage(new ImageDownloadArgs(BILL, billId, "picture")).getErrorCode());
    }
}
