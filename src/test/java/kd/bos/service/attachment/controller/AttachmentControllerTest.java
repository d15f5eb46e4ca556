/*
 * Open API attachment upload and download through AttachmentController, with the stand-in
 * platform as the host joins it: panels and fields on header, entry and sub-entry rows, and the
 * failures each check gives.
 */
package kd.bos.service.attachment.controller;

import static kd.bos.service.TestPlatform.BILL;
import static kd.bos.service.TestPlatform.actAs;
import static kd.bos.service.TestPlatform.entryRow;
import static kd.bos.service.TestPlatform.file;
import static kd.bos.service.TestPlatform.subEntryRow;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.common.result.OpenApiFile;
import kd.bos.openapi.service.context.ServiceApiContext;
import kd.bos.orm.query.QFilter;
import kd.bos.service.RefusingPermissionExtension;
import kd.bos.service.TestPlatform;
import kd.bos.service.attachment.controller.param.AttachmentDownloadArgs;
import kd.bos.service.attachment.controller.param.AttachmentUploadFileArgs;
import kd.bos.service.attachment.controller.result.AttachmentDownloadResult;
import kd.bos.service.attachment.controller.result.AttachmentUploadFileResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.web.actions.utils.AttachmentUtil;

class AttachmentControllerTest {

    /**
     * Fixed upload content, 15 bytes in UTF-8, so every download can be compared byte for byte
     * with assertArrayEquals and every size message shows it as 0.00MB.
     */
    private static final byte[] TEXT = "attachment text".getBytes(StandardCharsets.UTF_8);
    /**
     * Every system property a test here may set. tearDown clears them all, so a test that fails
     * before its own clearProperty call does not pass a limit or a blacklist on to the next test.
     */
    private static final String[] SETTINGS = {"attachment.blacklist", "attachment.maxsize", "filesize.minute.limit",
        "uploadFile.minute.limit", "download.minute.limit"};

    /**
     * JUnit Jupiter makes a new test instance for each test method by default, so each test gets
     * its own controller.
     */
    private final AttachmentController controller = new AttachmentController();
    /**
     * A fresh bill for each test. Its primary key is the bill id in every upload and download
     * built by the helpers below.
     */
    private DynamicObject bill;

    @BeforeEach
    void setUp() {
        // The user is reset here before the bill is created, so a test that switched to NOBODY,
        // EDITOR or VIEWER does not carry that user into the next test.
        actAs(TestPlatform.USER);
        bill = TestPlatform.newBill();
    }

    @AfterEach
    void tearDown() {
        // Clearing a property that was never set just returns null, so the loop can clear every
        // setting unconditionally.
        for (String setting : SETTINGS) {
            System.clearProperty(setting);
        }
        // The flag is static and shared by all tests. If an assertion fails in
        // downloadFailuresComeBackWithTheirMessages while the flag is true, only this reset stops
        // the extension from refusing in later tests.
        RefusingPermissionExtension.refusing = false;
    }

    /**
     * The two row keys pick where the file goes. Both are null for the panel and the header field,
     * only entryPkId is set for an entry field, and both are set for a sub-entry field, as the
     * tests pass them.
     */
    private AttachmentUploadFileArgs args(String controlKey, Object entryPkId, Object subEntryPkId) {
        return new AttachmentUploadFileArgs(BILL, bill.getPkValue(), entryPkId, subEntryPkId, null, controlKey, "note", null);
    }

    private static OpenApiFile text(String name) {
        return file(name, TEXT);
    }

    /**
     * Fails the test with the controller's own message when the upload is refused. Otherwise it
     * returns the stored path that the download and existence checks use.
     */
    private String upload(AttachmentUploadFileArgs args) {
        CustomApiResult<AttachmentUploadFileResult> result = controller.uploadFile(args, text("note.txt"));
        assertTrue(result.isStatus(), result.getMessage());
        return result.getData().getPath();
    }

    /**
     * The path is URL-encoded before it goes into AttachmentDownloadArgs, so each '/' becomes %2F.
     * The unencoded "/" in downloadFailuresComeBackWithTheirMessages bypasses this helper on
     * purpose, to reach the path check.
     */
    private CustomApiResult<AttachmentDownloadResult> download(String controlKey, String path, Object attParentPkId) {
        try {
            return controller.download(new AttachmentDownloadArgs(BILL, bill.getPkValue(), controlKey,
                    URLEncoder.encode(path, "UTF-8"), attParentPkId, null));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this never runs. Rethrowing it unchecked
            // spares each caller the checked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Checks both the failed status and the exact message, so the right failure with a changed
     * text still fails the test.
     */
    private static void assertFails(String message, CustomApiResult<?> result) {
        assertFalse(result.isStatus());
        assertEquals(message, result.getMessage());
    }

    /**
     * A panel upload must leave the file in the attachment file service and a bos_attachment row.
     * That row ties the path to the bill type, the bill id and the panel key.
     */
    @Test
    void uploadToPanelStoresFileAndBindsItToBillAndPanel() {
        String path = upload(args("attachmentpanel", null, null));

        assertTrue(FileServiceFactory.getAttachmentFileService().exists(path));
        assertTrue(QueryServiceHelper.exists("bos_attachment", new QFilter[]{new QFilter("fbilltype", "=", BILL),
            new QFilter("finterid", "=", bill.getPkValue()), new QFilter("ffileid", "=", path),
            new QFilter("fattachmentpanel", "=", "attachmentpanel")}));
    }

    /**
     * The name comes back as uploaded, and the content type is octet-stream in the result as well
     * as in the response header of ServiceApiContext.
     */
    @Test
    void downloadGivesStoredBytesNameAndContentTypeHeader() {
        String path = upload(args("attachmentpanel", null, null));

        CustomApiResult<AttachmentDownloadResult> result = download("attachmentpanel", path, null);

        assertTrue(result.isStatus(), result.getMessage());
        assertArrayEquals(TEXT, result.getData().getFileData());
        assertEquals("note.txt", result.getData().getFileName());
        assertEquals("application/octet-stream", result.getData().getContentType());
        assertEquals("application/octet-stream", ServiceApiContext.getResponse().getResponseHeaders().get("Content-Type"));
    }

    @Test
    void fieldUploadsOnHeaderEntryAndSubEntryRowsAreReferencedAndDownloadThroughTheirRow() {
        // Row keys from the bill as created in setUp. Uploads to entry and sub-entry fields need
        // them.
        Object entryId = entryRow(bill).getPkValue();
        Object subEntryId = subEntryRow(bill).getPkValue();

        String headerPath = upload(args("attfield", null, null));
        String entryPath = upload(args("entryatt", entryId, null));
        String subEntryPath = upload(args("subatt", entryId, subEntryId));

        // The header path must begin with the tenant, account, app and bill segments followed by
        // openapi.
        assertTrue(headerPath.startsWith("tenant/account/testapp/" + BILL + "/openapi/"), headerPath);
        assertEquals("1", QueryServiceHelper.query("bd_attachment", "tempfile",
                new QFilter("url", "=", headerPath).toArray()).get(0).getString("tempfile"));
        // The bill is reloaded from storage, so the size checks prove each field's attachment
        // collection was saved, not only changed in memory.
        DynamicObject saved = BusinessDataServiceHelper.load(BILL, "id", new QFilter("id", "=", bill.getPkValue()).toArray())[0];
        assertEquals(1, saved.getDynamicObjectCollection("attfield").size());
        assertEquals(1, entryRow(saved).getDynamicObjectCollection("entryatt").size());
        assertEquals(1, subEntryRow(saved).getDynamicObjectCollection("subatt").size());
        assertArrayEquals(TEXT, download("attfield", headerPath, null).getData().getFileData());
        assertArrayEquals(TEXT, download("entryatt", entryPath, entryId).getData().getFileData());
        // The sub-entry id is passed as a String here, so a string row key must match the stored
        // row too.
        assertArrayEquals(TEXT, download("subatt", subEntryPath, String.valueOf(subEntryId)).getData().getFileData());
        // A download must name the row the file was uploaded to. A sub-entry id given for an entry
        // field, or no row id for a sub-entry field, gets the "not bound to the bill" message.
        assertFails("附件路径和单据没有关联。", download("entryatt", entryPath, subEntryId));
        assertFails("附件路径和单据没有关联。", download("subatt", subEntryPath, null));
    }

    @Test
    void controlAddedByExtensionFormIsFoundThroughExtFormNumber() {
        AttachmentUploadFileArgs args = args("extpanel", null, null);
        assertFails("控件标识错误，请检查是否为正确的附件字段或附件面板标识。", controller.uploadFile(args, text("note.txt")));

        args.setExtFormNumber(TestPlatform.EXT_FORM);
        upload(args);
    }

    /**
     * Each call fails one check at a time and expects its message. The settings are set and
     * cleared in turn, so only one limit is active at each assertion.
     */
    @Test
    void uploadFailuresComeBackWithTheirMessages() {
        AttachmentUploadFileArgs panel = args("attachmentpanel", null, null);
        String typeRefused = "文件类型不允许上传，可前往“系统参数>附件图片参数或文件服务器”，修改附件上传黑名单。";

        assertFails("未上传文件或文件内容为空，上传失败。", controller.uploadFile(panel, file("note.txt", new byte[0])));
        assertFails("控件标识错误，请检查是否为正确的附件字段或附件面板标识。",
                controller.uploadFile(args("nosuchcontrol", null, null), text("note.txt")));
        // NOBODY gets the bill-modify refusal, and EDITOR gets past it but is refused attachment
        // upload. The user goes back to USER before the later checks.
        actAs(TestPlatform.NOBODY);
        assertFails("无单据修改权限，请检查相关权限。", controller.uploadFile(panel, text("note.txt")));
        actAs(TestPlatform.EDITOR);
        assertFails("无附件上传权限。", controller.uploadFile(panel, text("note.txt")));
        actAs(TestPlatform.USER);
        assertFails("单据数据不存在。", controller.uploadFile(new AttachmentUploadFileArgs(BILL, -1L, "attachmentpanel"), text("note.txt")));
        // An entry key of 0 counts as empty, and so does an empty string for the sub-entry key.
        assertFails("单据体行主键为空。", controller.uploadFile(args("entryatt", 0L, null), text("note.txt")));
        assertFails("单据体行主键或子单据体主键为空。",
                controller.uploadFile(args("subatt", entryRow(bill).getPkValue(), ""), text("note.txt")));
        assertFails("note文件无后缀名，不支持上传。", controller.uploadFile(panel, text("note")));
        assertFails("note.t xt文件后缀名包含空格，不支持上传。", controller.uploadFile(panel, text("note.t xt")));
        assertFails("文件名不能包含下列任何字符：*。", controller.uploadFile(panel, text("no*te.txt")));
        // With no blacklist property set, a .pdf is still refused on both the panel and the header
        // field.
        assertFails(typeRefused, controller.uploadFile(panel, text("note.pdf")));
        assertFails(typeRefused, controller.uploadFile(args("attfield", null, null), text("note.pdf")));
        // Here "txt" is blacklisted through the property, and the test expects it to refuse the
        // upload of a .txt file on "secondpanel".
        System.setProperty("attachment.blacklist", "exe,txt");
        assertFails(typeRefused, controller.uploadFile(args("secondpanel", null, null), text("note.txt")));
        System.clearProperty("attachment.blacklist");
        System.setProperty("attachment.maxsize", "10");
        // Only the start of the message is compared. The 15-byte file and the configured maximum
        // both print as 0.00MB at two decimals, so the full text would not tell the two values
        // apart.
        assertTrue(controller.uploadFile(panel, text("note.txt")).getMessage().startsWith("附件大小（0.00MB）超过最大值（0.00MB）限制"));
        System.clearProperty("attachment.maxsize");
        System.setProperty("filesize.minute.limit", "1");
        assertTrue(controller.uploadFile(panel, text("note.txt")).getMessage().startsWith("附件大小（0.00MB）超过最大值（0.00MB）限制"));
        System.clearProperty("filesize.minute.limit");
        // With a limit of 0 even the first upload is refused. The expected text is taken from
        // AttachmentUtil rather than written out.
        System.setProperty("uploadFile.minute.limit", "0");
        assertFails(AttachmentUtil.getUploadOrDownloadLimitTips("uploadlimit"), controller.uploadFile(panel, text("note.txt")));
    }

    @Test
    void downloadFailuresComeBackWithTheirMessages() {
        String path = upload(args("attachmentpanel", null, null));
        String notBound = "附件路径和单据没有关联。";

        // An unencoded "/" as the path gets the path-error message.
        assertFails("path路径错误。", controller.download(new AttachmentDownloadArgs(BILL, bill.getPkValue(), "attachmentpanel", "/")));
        assertFails("附件所在控件标识错误。", download("nosuchcontrol", path, null));
        assertFails("获取表单信息失败，请检查表单标识是否正确。",
                controller.download(new AttachmentDownloadArgs("no_such_form", bill.getPkValue(), "attachmentpanel", path)));
        // Binding is checked against bill, control and path together. The same path is refused for
        // a second new bill, for another panel and for the header field.
        assertFails(notBound, controller.download(new AttachmentDownloadArgs(BILL,
                TestPlatform.newBill().getPkValue(), "attachmentpanel", path)));
        assertFails(notBound, download("secondpanel", path, null));
        assertFails(notBound, download("attfield", path, null));
        // NOBODY lacks bill view permission. VIEWER can view the bill but is refused attachment
        // download.
        actAs(TestPlatform.NOBODY);
        assertFails("无单据查看权限，请检查相关权限。", download("attachmentpanel", path, null));
        actAs(TestPlatform.VIEWER);
        assertFails("无附件下载权限。", download("attachmentpanel", path, null));
        actAs(TestPlatform.USER);
        System.setProperty("download.minute.limit", "0");
        assertFails(AttachmentUtil.getUploadOrDownloadLimitTips("downloadlimit"), download("attachmentpanel", path, null));
        System.clearProperty("download.minute.limit");
        RefusingPermissionExtension.refusing = true;
        // The refusal text from the extension, with the path appended, comes back as the result
        // message.
        assertFails("refused by extension: " + path, download("attachmentpanel", path, null));
        RefusingPermissionExtension.refusing = false;
        // Runs last because it removes the stored file. The bound record is still there, so the
        // failure is the "attachment does not exist" message.
        FileServiceFactory.getAttachmentFileService().delete(path);
        assertFails("附件不存在。", download("attachmentpanel", path, null));
    }
}
