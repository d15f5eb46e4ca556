/*
 * Serves the open API's attachment download and upload requests for a bill, for both attachment
 * panels and attachment fields. A download checks, in order, that the decoded path is bound to the
 * given bill and control, the bill view right, the download permission item, the request limit,
 * that the file exists and an extension permission hook, then returns the whole file as a byte
 * array. An upload finds the control on the form and checks the request limit, the rights, that
 * the bill row exists, the file name and type, and the size. It then stores the file through the
 * attachment file service and writes the record that binds the stored path to the bill. The form
 * control lookup decides the branch in both directions: a panel binds through bos_attachment rows,
 * and a field binds through bd_attachment base data that is referenced from the bill's attachment
 * property.
 */
package kd.bos.service.attachment;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.attachment.util.FileSecurityUtil;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.file.security.FileCheckResult;
import kd.bos.file.security.FileChecker;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.field.AttachmentEdit;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.result.OpenApiFile;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ApiServiceUtils;
import kd.bos.service.attachment.controller.param.AttachmentDownloadArgs;
import kd.bos.service.attachment.controller.param.AttachmentUploadFileArgs;
import kd.bos.service.attachment.controller.result.AttachmentDownloadResult;
import kd.bos.service.attachment.controller.result.AttachmentUploadFileResult;
import kd.bos.service.attachment.extend.permission.FilePermissionExtensionFactory;
import kd.bos.service.attachment.extend.permission.FilePermissionParam;
import kd.bos.service.attachment.extend.permission.FileTypeEnum;
import kd.bos.service.attachment.extend.permission.PermissionResult;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.FileNameUtils;
import kd.bos.web.actions.AttachmentAction;
import kd.bos.web.actions.utils.AttachmentUtil;
import kd.bos.web.actions.utils.FilePathUtil;
import kd.bos.web.actions.utils.FilePremissionUtil;
import kd.bos.web.actions.utils.FileReqLimitUtil;

/**
 * Holds no per-request state, so one instance can serve concurrent calls; every method works only
 * from its arguments, RequestContext and the metadata and data services.
 */
public class ApiAttachmentServiceImpl {

    private static final Log log = LogFactory.getLog(ApiAttachmentServiceImpl.class);

    /**
     * Entity that stores attachment panel records; the string constants that follow are the column
     * names written to or filtered on in it.
     */
    private static final String ATTACHMENT_PANEL_ENTITY = "bos_attachment";
    private static final String FNUMBER = "FNUMBER";
    private static final String F_INTER_ID = "FInterID";
    private static final String F_BILL_TYPE = "FBillType";
    private static final String F_MODIFY_TIME = "FModifyTime";
    private static final String FALIAS_FILE_NAME = "FaliasFileName";
    private static final String FATTACHMENT_PANEL = "fattachmentpanel";
    private static final String F_EXT_NAME = "FExtName";
    private static final String F_FILE_ID = "FFileId";
    private static final String FCREATEMEN = "FCREATEMEN";
    private static final String FCREATETIME = "fcreatetime";
    private static final String F_ATTACHMENT_NAME = "FAttachmentName";
    private static final String FDESCRIPTION = "fdescription";
    private static final String FATTACHMENTSIZE = "FATTACHMENTSIZE";
    /**
     * Base data entity that holds one row per uploaded file for attachment fields; the bill's
     * attachment property refers to these rows through fbasedataid.
     */
    private static final String ATTACHMENT_FIELD_ENTITY = "bd_attachment";
    /**
     * Resource project name passed to every ResManager.loadKDString call, so the localized error
     * texts resolve from the same bundle.
     */
    private static final String BOS_MSERVICE_SVC = "bos-mservice-svc";

    /**
     * Each failed check throws a KDException with its own error code, and no bytes are read before
     * every check has passed. The steps are ordered so that cheap metadata and permission checks
     * run before the file service is touched.
     */
    public AttachmentDownloadResult download(AttachmentDownloadArgs downloadArgs) throws Exception {
        // A bare "/" is rejected before decoding, because it would otherwise be treated as a path
        // and reach the mapping and existence checks.
        if ("/".equals(downloadArgs.getPath())) {
            throw new KDException(new ErrorCode("PATH_ERROR", ResManager.loadKDString("path路径错误。",
                    "ApiAttachmentServiceImpl_0", BOS_MSERVICE_SVC)));
        }
        String entityNumber = downloadArgs.getEntityNumber();
        Object pkId = downloadArgs.getBillPkId();
        String controlKey = downloadArgs.getControlKey();
        // The path arrives URL-encoded; it is decoded as UTF-8 and then normalised by
        // FilePathUtil, so the mapping query and the file service both see the same stored form.
        String path = FilePathUtil.dealPathParam(URLDecoder.decode(downloadArgs.getPath(), "UTF-8"));
        // Ties the path to this exact bill, entity and control, so a caller cannot fetch an
        // arbitrary stored file just by holding a bill they may view.
        if (!checkPathMapping(entityNumber, pkId, path, controlKey, downloadArgs.getAttParentPkId())) {
            throw new KDException(new ErrorCode("PATH_MAPPING_ERROR", ResManager.loadKDString("附件路径和单据没有关联。",
                    "ApiAttachmentServiceImpl_1", BOS_MSERVICE_SVC)));
        }
        if (!ApiServiceUtils.checkBillViewPermission(entityNumber)) {
            throw new KDException(new ErrorCode("NO_BILL_PERMISSION", ResManager.loadKDString("无单据查看权限，请检查相关权限。",
                    "ApiAttachmentServiceImpl_18", BOS_MSERVICE_SVC)));
        }
        // Permission item code used for attachment download; the upload path uses a different code
        // with the same helper.
        if (!checkPermission(entityNumber, pkId, "2NJ5XVVCMBCL")) {
            throw new KDException(new ErrorCode("NO_PERMISSION", ResManager.loadKDString("无附件下载权限。",
                    "ApiAttachmentServiceImpl_2", BOS_MSERVICE_SVC)));
        }
        // A true result means the download limit has been reached, and the caller gets the
        // configured limit tip instead of the file.
        if (FileReqLimitUtil.checkLimitReq("download", 0)) {
            throw new KDException(new ErrorCode("REQUEST_LIMIT", AttachmentUtil.getUploadOrDownloadLimitTips("downloadlimit")));
        }
        FileService fileService = FileServiceFactory.getAttachmentFileService();
        if (!fileService.exists(path)) {
            throw new KDException(new ErrorCode("FILE_IS_NOT_EXIST", ResManager.loadKDString("附件不存在。",
                    "ApiAttachmentServiceImpl_3", BOS_MSERVICE_SVC)));
        }

        // 设置扩展校验参数
        FilePermissionParam filePermissionParam =
                new FilePermissionParam(String.valueOf(pkId), downloadArgs.getAppId(), path, FileTypeEnum.ATTACHMENT, null);
        // Extension hook that runs last, after the built-in checks and the existence check; its
        // message is passed through unchanged as the error text.
        PermissionResult permissionResult = FilePermissionExtensionFactory.getFilePermissionExtension().checkPermission(filePermissionParam);
        if (!permissionResult.getHasPermission()) {
            throw new KDException(new ErrorCode("NO_PERMISSION_EXT", permissionResult.getMsg()));
        }

        // The whole file is buffered in memory, so the response size equals the file size; the
        // content type is always octet-stream, and the isDownload flag is passed through to the
        // result.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        fileService.download(path, outStream, null);
        return new AttachmentDownloadResult(ApiServiceUtils.getAttachmentFileName(path),
                "application/octet-stream", downloadArgs.isDownload(),
                outStream.toByteArray());
    }

    /**
     * Wraps one entity, bill and permission item into the single-element list that
     * FilePremissionUtil.hasEntityPermission expects, and returns its verdict unchanged.
     */
    private boolean checkPermission(String entityNumber, Object pkId, String permItem) {
        Map<String, Object> entityInfo = new HashMap<>();
        entityInfo.put("entityNum", entityNumber);
        entityInfo.put("billPkId", pkId);
        entityInfo.put("permItem", permItem);
        return FilePremissionUtil.hasEntityPermission(Collections.singletonList(entityInfo));
    }

    /**
     * 附件下载和上传路径和单据一一对应
     * 路径为数据中心路径  如：32/61e8d30fe67e3a/26583992350246c19f075ec18e94fa83.png
     */
    private boolean checkPathMapping(String entityNumber, Object billPkId, String path, String controlKey, Object attParentPkId) {
        // An unknown control key is an error rather than a false result, so the caller gets
        // CONTROL_NOT_EXIST instead of PATH_MAPPING_ERROR.
        Control control = getAttachmentControl(entityNumber, controlKey);
        if (control == null) {
            throw new KDException(new ErrorCode("CONTROL_NOT_EXIST", ResManager.loadKDString("附件所在控件标识错误。",
                    "ApiAttachmentServiceImpl_4", BOS_MSERVICE_SVC)));
        }
        // Panel attachments are matched in one query on bill type, bill id (compared as a string),
        // stored file id and panel key, and all four must match the same row.
        if (control instanceof AttachmentPanel) {
            QFilter billTypeFilter = new QFilter("fbilltype","=",entityNumber);
            QFilter pkIdFilter = new QFilter("finterid","=",String.valueOf(billPkId));
            QFilter pathFilter = new QFilter("ffileid","=",path);
            QFilter controlKeyFilter = new QFilter("fattachmentpanel","=",controlKey);
            return QueryServiceHelper.exists(ATTACHMENT_PANEL_ENTITY, new QFilter[]{billTypeFilter,pkIdFilter,pathFilter,controlKeyFilter});
        }

        // 判单路径和单据是否有绑定关系
        DynamicObjectCollection attachmentFields = QueryServiceHelper.query(ATTACHMENT_FIELD_ENTITY,"id",new QFilter("url","=",path).toArray());
        if (attachmentFields == null || attachmentFields.size() == 0){
            return false;
        }
        // Collects all matching ids; the binding check then succeeds if any of them is referenced
        // by the right owner row.
        List<Long> attIds = attachmentFields.stream().map(dynamicObject -> dynamicObject.getLong(
                "id")).collect(Collectors.toList());
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        // The control key is used as the field key, so for attachment fields the control key must
        // equal the property name in the entity's field map.
        AttachmentProp attachmentProp = (AttachmentProp)dataEntityType.getAllFields().get(controlKey);
        return isExistAttachmentRecord(attachmentProp,attIds,billPkId,attParentPkId);
    }

    /**
     * 根据FBasedataId在附件表内查询，看单据pkId是否和附件所关联的单据一致
     */
    private boolean isExistAttachmentRecord(AttachmentProp attachmentProp,List<Long> attIds,Object billPkId,Object attParentPkId){
        // The property's parent may be the bill header, an entry or a subentry, so the primary key
        // read here is the key of the row that owns the attachment, not always the bill's key.
        EntityType entityType = (EntityType) attachmentProp.getParent();
        ISimpleProperty primaryKey = entityType.getPrimaryKey();
        String pkKey = primaryKey.getAlias();
        // The query runs against the parent entity's own database route, because the attachment
        // property table lives with that entity.
        DBRoute dbRoute = new DBRoute(entityType.getDBRouteKey());

        SqlParameter[] params = new SqlParameter[1];
        // One id is bound as a single long value and several ids as a collection. Either way, the
        // one placeholder in the WHERE clause receives every candidate id.
        if (attIds.size() == 1){
            params[0] = new SqlParameter(":FBasedataId", Types.BIGINT, attIds.get(0));
        }else {
            params[0] = new SqlParameter(":FBasedataId", Types.ARRAY, attIds);
        }
        // The property alias is the table that joins the owner rows to attachment base data;
        // selecting the owner key lets the loop compare it with the expected row id.
        String sql = "SELECT " + pkKey +
                " FROM " + attachmentProp.getAlias() +
                " WHERE FBasedataId = ?";
        // When an entry or subentry row owns the attachment, the caller passes that row's id as
        // attParentPkId, and it takes precedence over the bill id. For example, attParentPkId "0"
        // is not blank and is therefore used, while null or "" falls back to billPkId.
        Object pkId = attParentPkId != null && !StringUtils.isBlank(attParentPkId) ? attParentPkId : billPkId;
        // Keys are compared as strings, so a Long 123 from the database matches a request value
        // "123"; the first matching row ends the scan with true.
        return DB.query(dbRoute, sql, params, rs -> {
            while (rs.next()){
                Object pk = rs.getObject(pkKey);
                if (StringUtils.equals(pkId.toString(),pk.toString())){
                    return Boolean.TRUE;
                }
            }
            return Boolean.FALSE;
        });
    }

    /**
     * Any failure while loading or casting the form root, such as a wrong entity number, is logged
     * and rethrown as FORM_NOT_FOUND. A missing control is not a failure here; it comes back as
     * null.
     */
    private Control getAttachmentControl(String entityNumber, String controlKey) {
        try {
            FormRoot formRoot = (FormRoot) FormMetadataCache.getRootControl(entityNumber);
            List<Control> controls = formRoot.getItems();
           return getAttachmentControl(controls, controlKey);
        } catch (Exception e) {
            log.error(e);
            throw new KDException(new ErrorCode("FORM_NOT_FOUND", ResManager.loadKDString("获取表单信息失败，请检查表单标识是否正确。",
                    "ApiAttachmentServiceImpl_11", BOS_MSERVICE_SVC)));
        }
    }

    /**
     * Searches depth first through the controls and nested containers. It returns the first
     * AttachmentPanel or AttachmentEdit whose key equals controlKey, ignoring case, and returns
     * null when none matches.
     */
    private Control getAttachmentControl(List<Control> controls, String controlKey) {
        for (Control control : controls) {
            if (control instanceof AttachmentPanel && StringUtils.equalsIgnoreCase(controlKey, control.getKey())) {
                return control;
            }
            if (control instanceof AttachmentEdit && StringUtils.equalsIgnoreCase(controlKey, control.getKey())) {
                return control;
            }

            // A match found inside a container is returned at once; when a container has none, the
            // scan moves on to its siblings.
            if (control instanceof Container) {
                controls = ((Container) control).getItems();
                Control attachmentControl = getAttachmentControl(controls, controlKey);
                if (attachmentControl != null) {
                    return attachmentControl;
                }
            }
        }
        return null;
    }

    /**
     * Rejects an empty body before doing any other work. The extension form number, when given, is
     * used only to locate the control; permissions, existence checks and binding all use the
     * entity number.
     */
    public AttachmentUploadFileResult uploadFile(AttachmentUploadFileArgs uploadFileArgs, OpenApiFile openApiFile) throws IOException {
        byte[] fileData = openApiFile.getFileData();
        // 校验文件流是否为空
        if (fileData == null || fileData.length == 0) {
            throw new KDException(new ErrorCode("EMPTY_FILE", ResManager.loadKDString("未上传文件或文件内容为空，上传失败。",
                    "ApiAttachmentServiceImpl_12", BOS_MSERVICE_SVC)));
        }
        // Both streams are declared outside the try block so that the finally block can close them
        // whichever check throws.
        ByteArrayInputStream byteArrayInputStream = null;
        BufferedInputStream inputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(fileData);
            inputStream = new BufferedInputStream(byteArrayInputStream);
            String fileName =  openApiFile.getFileName();
            Object billPkId = uploadFileArgs.getBillPkId();
            String entityNumber = uploadFileArgs.getEntityNumber();
            // A blank extension form number falls back to the entity number, so plain bills need
            // not send it.
            String formNumber = StringUtils.isNotBlank(uploadFileArgs.getExtFormNumber())? uploadFileArgs.getExtFormNumber() : entityNumber;
            Control attachmentControl = getAttachmentControl(formNumber, uploadFileArgs.getControlKey());
            if (attachmentControl == null) {
                throw new KDException(new ErrorCode("ERROR_CONTROL", ResManager.loadKDString("控件标识错误，请检查是否为正确的附件字段或附件面板标识。",
                        "ApiAttachmentServiceImpl_9", BOS_MSERVICE_SVC)));
            }
            // 校验上传频率
            if (FileReqLimitUtil.checkLimitReq("uploadFile", 0)) {
                throw new KDException(new ErrorCode("UPLOAD_FREQUENCY_OVER_LIMIT", AttachmentUtil.getUploadOrDownloadLimitTips("uploadlimit")));
            }
            // The bill modify right is checked before the upload permission item, and both are
            // checked before any data query.
            if (!ApiServiceUtils.checkBillModifyPermission(entityNumber)) {
                throw new KDException(new ErrorCode("NO_BILL_PERMISSION", ResManager.loadKDString("无单据修改权限，请检查相关权限。",
                        "ApiAttachmentServiceImpl_13", BOS_MSERVICE_SVC)));
            }
            // 检查附件上传权限
            if (!checkPermission(entityNumber, billPkId, "2NJ5SR4NUEJ=")) {
                throw new KDException(new ErrorCode("NO_PERMISSION", ResManager.loadKDString("无附件上传权限。",
                        "ApiAttachmentServiceImpl_10", BOS_MSERVICE_SVC)));
            }
            // 校验单据是否存在
            if (!checkBillDataIsExist(uploadFileArgs,attachmentControl)) {
                throw new KDException(new ErrorCode("BILL_DOES_NOT_EXIST", ResManager.loadKDString("单据数据不存在。",
                        "ApiAttachmentServiceImpl_15", BOS_MSERVICE_SVC)));
            }

            // 校验文件后缀
            String fileExtCheckResult = ApiServiceUtils.checkFileExt(fileName);
            if (StringUtils.isNotBlank(fileExtCheckResult)) {
                throw new KDException(new ErrorCode("NONSTANDARD_FILE_SUFFIX", fileExtCheckResult));
            }

            // 校验文件名
            String speSymbol = AttachmentServiceHelper.checkSpeSymbol(fileName);
            if (StringUtils.isNotBlank(speSymbol)) {
                throw new KDException(new ErrorCode("NONSTANDARD_FILE_NAME", String.format(
                        ResManager.loadKDString("文件名不能包含下列任何字符：%s。", "ApiAttachmentServiceImpl_8", BOS_MSERVICE_SVC), speSymbol)));

            }

            // Scans the buffered stream against the control's allowed extensions; the same stream
            // is later handed to the upload, so this check reads before the file is stored.
            String forbidUpload = this.checkFileIsForbidUpload(attachmentControl, inputStream, fileName, entityNumber);
            if (StringUtils.isNotBlank(forbidUpload)) {
                throw new KDException(new ErrorCode("FORBID_UPLOAD", forbidUpload));
            }

            // 文件大小校验
            String checkMaxFileSize = this.checkMaxFileSize(fileData.length);
            if (StringUtils.isNotBlank(checkMaxFileSize)) {
                throw new KDException(new ErrorCode("FILE_SIZE_OVER_LIMIT", checkMaxFileSize));
            }

            // 上传并绑定附件
            String path = this.uploadAndBindAttachment(inputStream, fileName, attachmentControl, uploadFileArgs);
            return new AttachmentUploadFileResult(path);
        } finally {
            // Closes both streams on every path; safeClose is used so that a failure on close does
            // not hide an earlier exception.
            FileSecurityUtil.safeClose(byteArrayInputStream);
            FileSecurityUtil.safeClose(inputStream);
        }
    }

    /**
     * Confirms that the target row exists before anything is stored. As a side effect it fills a
     * blank app number from the entity's business app, and the upload path and app id later depend
     * on that value for attachment fields.
     */
    private boolean checkBillDataIsExist(AttachmentUploadFileArgs uploadFileArgs,Control attachmentControl){
        // Panels attach to the whole bill, so only the bill id is checked.
        if (attachmentControl instanceof AttachmentPanel){
            return QueryServiceHelper.exists(uploadFileArgs.getEntityNumber(),uploadFileArgs.getBillPkId());
        }
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(uploadFileArgs.getEntityNumber());
        IDataEntityProperty property = dataEntityType.getAllFields().get(uploadFileArgs.getControlKey());
        IDataEntityType parent = property.getParent();
        // Only this field branch defaults the app number; for panels it stays as the caller sent
        // it.
        if(StringUtils.isBlank(uploadFileArgs.getAppNumber())) {
            uploadFileArgs.setAppNumber(dataEntityType.getBizAppNumber());
        }
        // A subentry attachment needs the bill, entry and subentry ids together. A missing entry
        // or subentry id is a parameter error and never an existence miss.
        if (parent instanceof SubEntryType) {
            if (isEmpty(uploadFileArgs.getEntryPkId()) || isEmpty(uploadFileArgs.getSubEntryPkId())) {
                throw new KDException(new ErrorCode("EMPTY_PARAM", ResManager.loadKDString("单据体行主键或子单据体主键为空。",
                        "ApiAttachmentServiceImpl_16", BOS_MSERVICE_SVC)));
            }
            // Filters use "entryName.pkName" paths, so all three keys must match within one bill
            // for the exists query to succeed.
            QFilter subQFilter = new QFilter(parent.getName()+"."+parent.getPrimaryKey().getName(),"=",uploadFileArgs.getSubEntryPkId());
            IDataEntityType entry = parent.getParent();
            QFilter entryQFilter = new QFilter(entry.getName()+"."+entry.getPrimaryKey().getName(),"=",uploadFileArgs.getEntryPkId());
            QFilter qFilter = new QFilter(dataEntityType.getPrimaryKey().getName(),"=",uploadFileArgs.getBillPkId());
            return QueryServiceHelper.exists(uploadFileArgs.getEntityNumber(),new QFilter[]{qFilter, entryQFilter,subQFilter});
        }
        // Entry-level attachments need both the bill id and the entry row id; the subentry id is
        // ignored here.
        if (parent instanceof EntryType) {
            if (isEmpty(uploadFileArgs.getEntryPkId())) {
                throw new KDException(new ErrorCode("EMPTY_PARAM", ResManager.loadKDString("单据体行主键为空。",
                        "ApiAttachmentServiceImpl_17", BOS_MSERVICE_SVC)));
            }
            QFilter entryQFilter = new QFilter(parent.getName()+"."+parent.getPrimaryKey().getName(),"=",uploadFileArgs.getEntryPkId());
            QFilter qFilter = new QFilter(dataEntityType.getPrimaryKey().getName(),"=",uploadFileArgs.getBillPkId());
            return QueryServiceHelper.exists(uploadFileArgs.getEntityNumber(),new QFilter[]{qFilter,entryQFilter});
        }
        // Header-level attachment fields only need the bill id to exist.
        return QueryServiceHelper.exists(uploadFileArgs.getEntityNumber(),uploadFileArgs.getBillPkId());
    }

    /**
     * Treats a Long zero and any blank value as missing. For example, 0L and "" are empty, while
     * 5L and "0" are not, because the string "0" is not blank.
     */
    private boolean isEmpty(Object pkId){
        if (pkId instanceof Long && ((Long) pkId).longValue() == 0L){
            return true;
        }
        return StringUtils.isBlank(pkId);
    }
    /**
     * Returns the stored file path. A panel gets a new bos_attachment row, and a field gets new
     * bd_attachment base data plus a new entry in the bill's attachment collection.
     */
    private String uploadAndBindAttachment(BufferedInputStream inputStream, String fileName,
                                           Control attachmentControl, AttachmentUploadFileArgs uploadFileArgs) throws IOException {
        String path = "";
        // The panel record is assembled first, and the file is uploaded only just before F_FILE_ID
        // is set, so the stored path is known when the row is saved.
        if (attachmentControl instanceof AttachmentPanel) {
            DynamicObjectType entityType = (DynamicObjectType) ORM.create().getDataEntityType(ATTACHMENT_PANEL_ENTITY);
            // The row id and the FNUMBER value come from separate id sequences, one for the entity
            // and one for its "_uid" key.
            long id = DB.genLongId(ATTACHMENT_PANEL_ENTITY);
            long number = DB.genLongId(ATTACHMENT_PANEL_ENTITY + "_uid");
            DynamicObject dynamicObject = new DynamicObject(entityType);
            dynamicObject.set("id", id);
            dynamicObject.set(FNUMBER, number);
            dynamicObject.set(F_BILL_TYPE, uploadFileArgs.getEntityNumber());
            dynamicObject.set(F_INTER_ID, uploadFileArgs.getBillPkId());
            Date today = new Date();
            dynamicObject.set(F_MODIFY_TIME, today);
            dynamicObject.set(FCREATETIME, today);
            dynamicObject.set(FALIAS_FILE_NAME, fileName);
            dynamicObject.set(F_ATTACHMENT_NAME, fileName);
            // The extension is the text after the last dot: "report.final.pdf" gives "pdf". A name
            // without a dot gives lastIndexOf -1, so the whole name is stored.
            dynamicObject.set(F_EXT_NAME, fileName != null ? fileName.substring(fileName.lastIndexOf('.') + 1) : "");
            // The size comes from available() on the stream over the in-memory bytes, read before
            // the stream is passed to uploadAttachment.
            dynamicObject.set(FATTACHMENTSIZE, inputStream.available());
            dynamicObject.set(FCREATEMEN, RequestContext.get().getCurrUserId());
            dynamicObject.set(FDESCRIPTION, uploadFileArgs.getDescription());
            dynamicObject.set(FATTACHMENT_PANEL, uploadFileArgs.getControlKey());
            // The path recorded is the one returned by the file service; it is this value that the
            // download mapping check later matches.
            path = uploadAttachment(inputStream, fileName, uploadFileArgs);
            dynamicObject.set(F_FILE_ID, path);
            //保存附件面板数据
            SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
            return path;
        }

        // For attachment fields the bill is loaded with only its id, the needed row keys and the
        // attachment property, so the save writes back that reduced object.
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(uploadFileArgs.getEntityNumber());
        IDataEntityProperty attachmentProp = dataEntityType.getAllFields().get(uploadFileArgs.getControlKey());
        IDataEntityType parent = attachmentProp.getParent();
        String attachmentField = attachmentProp.getName();

        DynamicObject[] collection = null;
        DynamicObjectCollection attachmentData = null;
        // For a subentry the property path gets the subentry name as a prefix, and the loaded bill
        // is searched for the entry row and then the subentry row.
        if (parent instanceof SubEntryType){
            String subEntryPk = parent.getName()+"."+parent.getPrimaryKey().getName();
            QFilter subQFilter = new QFilter(subEntryPk,"=",uploadFileArgs.getSubEntryPkId());
            IDataEntityType entryType = parent.getParent();
            String entryPk = entryType.getName()+"."+entryType.getPrimaryKey().getName();
            QFilter entryQFilter = new QFilter(entryPk,"=",uploadFileArgs.getEntryPkId());
            QFilter qFilter = new QFilter(dataEntityType.getPrimaryKey().getName(),"=",uploadFileArgs.getBillPkId());
            attachmentField = parent.getName()+"."+attachmentProp.getName();
            // Relies on checkBillDataIsExist having confirmed a matching bill, so the first loaded
            // object is the target bill.
            collection = BusinessDataServiceHelper.load(uploadFileArgs.getEntityNumber(),"id,"+entryPk+","+subEntryPk+","+attachmentField,new QFilter[]{qFilter, entryQFilter,subQFilter});

            DynamicObjectCollection entryCollection = collection[0].getDynamicObjectCollection(entryType.getName());
            for (DynamicObject entryData : entryCollection) {
                // equalsPk lets a Long row key match a request id sent as a string.
                if (!equalsPk(entryData.getPkValue(),uploadFileArgs.getEntryPkId())){continue;}
                DynamicObjectCollection subEntryCollection = entryData.getDynamicObjectCollection(parent.getName());
                for (DynamicObject subEntryData : subEntryCollection) {
                    if (!equalsPk(subEntryData.getPkValue(),uploadFileArgs.getSubEntryPkId())){continue;}
                    attachmentData = subEntryData.getDynamicObjectCollection(attachmentProp.getName());
                    break;
                }
            }
        }else if (parent instanceof EntryType){
            // Entry fields are loaded by "entryName.property" and are found by matching the entry
            // row key.
            attachmentField = parent.getName()+"."+attachmentProp.getName();
            String entryPk = parent.getName()+"."+parent.getPrimaryKey().getName();
            QFilter entryQFilter = new QFilter(entryPk,"=",uploadFileArgs.getEntryPkId());
            QFilter qFilter = new QFilter(dataEntityType.getPrimaryKey().getName(),"=",uploadFileArgs.getBillPkId());
            collection = BusinessDataServiceHelper.load(uploadFileArgs.getEntityNumber(),"id,"+entryPk+","+attachmentField,new QFilter[]{qFilter, entryQFilter});
            DynamicObjectCollection entryCollection = collection[0].getDynamicObjectCollection(parent.getName());
            for (DynamicObject entryData : entryCollection) {
                if (!equalsPk(entryData.getPkValue(),uploadFileArgs.getEntryPkId())){continue;}
                attachmentData = entryData.getDynamicObjectCollection(attachmentProp.getName());
                break;
            }
        }else {
            // Header fields are filtered on "id"; the property's own collection on the bill holds
            // the attachment references.
            collection = BusinessDataServiceHelper.load(uploadFileArgs.getEntityNumber(),"id,"+attachmentField,new QFilter("id","=",uploadFileArgs.getBillPkId()).toArray());
            attachmentData = collection[0].getDynamicObjectCollection(attachmentProp.getName());
        }

        // Creates, uploads and saves the bd_attachment row before the bill is touched, so the
        // reference added below points to a saved row.
        DynamicObject attachmentBaseData = createNewAttachmentPropData(inputStream, fileName, uploadFileArgs);
        path = attachmentBaseData.getString("url");
        // Adds a new reference row that sets both the base data object and its id, then saves the
        // whole loaded bill.
        DynamicObject  dynamicObject = attachmentData.addNew();
        dynamicObject.set("fbasedataid", attachmentBaseData);
        dynamicObject.set("fbasedataid_id", attachmentBaseData.getPkValue());
        SaveServiceHelper.save(new DynamicObject[]{collection[0]});
        return path;
    }

    /**
     * 创建附件属性的基础资料
     */
    private  DynamicObject createNewAttachmentPropData(BufferedInputStream inputStream, String fileName, AttachmentUploadFileArgs uploadFileArgs) throws IOException {
        //创建一条数据
        DynamicObject attObj = BusinessDataServiceHelper.newDynamicObject(ATTACHMENT_FIELD_ENTITY);
        // Same extension rule as the panel branch: "a.tar.gz" gives "gz", and a null name gives
        // "".
        String type = fileName != null ? fileName.substring(fileName.lastIndexOf('.') + 1) : "";
        attObj.set("name", fileName);
        // The size is read before the upload call on the next line receives the stream.
        attObj.set("size", inputStream.available());
        // The url stored here is the path returned by the file service; the download check later
        // finds this row by that url.
        attObj.set("url", uploadAttachment(inputStream, fileName, uploadFileArgs));
        attObj.set("type", type);
        attObj.set("description", uploadFileArgs.getDescription());
        // The row is created with a tempfile value of "1", status "B" and an empty page id; a
        // random UUID serves as its number.
        attObj.set("tempfile", "1");
        attObj.set("pageid", "");
        attObj.set("number", UUID.randomUUID().toString());
        attObj.set("status", "B");
        Date date = new Date();
        attObj.set("createtime", date);
        attObj.set("modifytime", date);
        attObj.set("creator", RequestContext.get().getCurrUserId());
        attObj.set("id", DB.genLongId(ATTACHMENT_FIELD_ENTITY));
        // The uid carries a fixed "rc-openapi-" prefix followed by a generated long id, which
        // separates rows created by this service.
        attObj.set("uid", "rc-openapi-" + ID.genLongId());
        //保存附件字段数据
        SaveServiceHelper.save(new DynamicObject[]{attObj});
        return attObj;
    }

    /**
     * Two Longs are compared by value; any other pair is compared as strings, so 7L and "7" are
     * equal. A null first argument would fail at toString.
     */
    private boolean equalsPk(Object v1,Object v2){
        if (v1 instanceof Long && v2 instanceof Long){
            return v1.equals(v2);
        }
        return StringUtils.equals(v1.toString(),v2.toString());
    }

    /**
     * Builds the storage path from the tenant, account, app number, entity number and a unique
     * "openapi/<uuid>" segment, then uploads the stream under it tagged as an open API source.
     */
    private String uploadAttachment(BufferedInputStream inputStream, String fileName, AttachmentUploadFileArgs uploadFileArgs) {
        FileService fileService = FileServiceFactory.getAttachmentFileService();
        RequestContext context = RequestContext.get();
        // Dashes are removed from the random UUID, leaving a 32-character hex segment that keeps
        // each upload's path unique even for identical file names.
        String uuid = UUID.randomUUID().toString().replace("-", "");
        String path = FileNameUtils.getAttachmentFileName(context.getTenantId(), context.getAccountId(),  uploadFileArgs.getAppNumber(), uploadFileArgs.getEntityNumber(), "openapi/" + uuid, fileName);
        FileItemExt fileItemExt = new FileItemExt(fileName, path, inputStream);
        fileItemExt.setSource(FileSource.OPEN_API);
        fileItemExt.setAppId(uploadFileArgs.getAppNumber());
        fileItemExt.setFId(uploadFileArgs.getEntityNumber());
        // Returns the path the file service reports, which is what callers store and bind.
        return fileService.upload(fileItemExt);
    }

    /**
     * 检查文件大小是否超过最大值
     */
    private String checkMaxFileSize(int fileSize) {
        // The limit comes from AttachmentAction.getMaxSize, and the helper returns a non-blank
        // message only when the byte count exceeds it.
        long maxSize = AttachmentAction.getMaxSize();
        return ApiServiceUtils.checkMaxFileSize(fileSize, maxSize, true);
    }

    /**
     * Returns an empty string when the file may be uploaded, or a localized message naming the
     * system parameter to change.
     */
    private String checkFileIsForbidUpload(Control attachmentControl, BufferedInputStream inputStream, String fileName, String entityNumber) {
        String extendName = "";
        // A field's allowed extensions are read from its AttachmentProp, found by the control's
        // field key; a panel carries its own list.
        if (attachmentControl instanceof AttachmentEdit) {
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
            IDataEntityProperty property = dataEntityType.getAllFields().get(
                    ((AttachmentEdit) attachmentControl).getFieldKey());
            extendName = ((AttachmentProp) property).getExtendName();
        } else {
            extendName = ((AttachmentPanel) attachmentControl).getExtendName();
        }
        List<String> controlWhiteTypeList = new ArrayList<>();
        if (StringUtils.isNotBlank(extendName)) {
            // The list is comma separated and dots are stripped, so ".pdf,.png" becomes [pdf,
            // png]; a blank setting gives an empty list.
            String[] splitTypes = extendName.split(",");
            for (String splitType : splitTypes) {
                controlWhiteTypeList.add(splitType.replace(".", ""));
            }
        }
        // Passes the control's allowed types, the file name and the stream to FileChecker, and a
        // false check result blocks the upload.
        FileCheckResult fileCheckResult = FileChecker.isForbidUpload(inputStream, controlWhiteTypeList, fileName, false);
        if (!fileCheckResult.isCheckReuslt()) {
            return ResManager.loadKDString("文件类型不允许上传，可前往“系统参数>附件图片参数或文件服务器”，修改附件上传黑名单。",
                    "ApiAttachmentServiceImpl_14", BOS_MSERVICE_SVC);
        }
        // The empty string is the "allowed" signal that uploadFile tests with isNotBlank.
        return "";
    }
}
