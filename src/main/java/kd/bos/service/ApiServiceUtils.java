/*
 * Static helpers for the API attachment and image services: resolving a stored attachment's
 * display name, checking the current user's modify or view permission on a bill entity, and
 * validating uploaded files. The two file checks return an empty string on success and a
 * localized, formatted error message otherwise, with checkMaxFileSize building its message through
 * getSizeLimitMsg.
 */
package kd.bos.service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.web.actions.utils.FileReqLimitUtil;

/**
 * ApiService相关工具
 *
 */
public class ApiServiceUtils {

    private static final String BOS_MSERVICE_SVC = "bos-mservice-svc";

    // 获取附件名称
    public static String getAttachmentFileName(String path) {
        // The localized fallback name is returned whenever path is blank or no attachment record
        // matches.
        String fileName = ResManager.loadKDString("未知文件名", "ApiAttachmentServiceImpl_5", BOS_MSERVICE_SVC);
        if (StringUtils.isBlank(path)) {
            return fileName;
        }
        // path is matched against either the number or the path column, so one argument serves
        // both identifiers.
        QFilter qFilter = new QFilter("number", "=", path).or("path", "=", path);
        Map<Object, DynamicObject> svcAttachment = BusinessDataServiceHelper.loadFromCache("bos_svc_attachment", "id,name", qFilter.toArray());
        if (svcAttachment == null || svcAttachment.size() == 0) {
            return fileName;
        }
        // Takes the first non-blank name in the map's iteration order; if every name is blank, the
        // fallback stays.
        for (DynamicObject value : svcAttachment.values()) {
            String name = value.getString("name");
            if (StringUtils.isNotBlank(name)) {
                fileName = name;
                break;
            }
        }
        return fileName;
    }

    /**
     * 判断当前用户是否有某个单据的编辑权限
     * @param entityNumber 单据实体标识
     * @return true or false
     */
    public static boolean checkBillModifyPermission(String entityNumber) {
        RequestContext context = RequestContext.get();
        long currUserId = context.getCurrUserId();
        // Permission item id checked for the current user on entityNumber; the result map is keyed
        // by this same id.
        String modify = "4715a0df000000ac";
        Map<String, Boolean> permItemInfos =
            PermissionServiceHelper.checkMultiPermItemInfos(currUserId, entityNumber, Collections.singleton(modify));
        return permItemInfos.get(modify);
    }

    /**
     * 判断当前用户是否有某个单据的查看权限
     * @param entityNumber 单据实体标识
     * @return true or false
     */
    public static boolean checkBillViewPermission(String entityNumber) {
        RequestContext context = RequestContext.get();
        long currUserId = context.getCurrUserId();
        String view = "47150e89000000ac";
        Map<String, Boolean> permItemInfos =
            PermissionServiceHelper.checkMultiPermItemInfos(currUserId, entityNumber, Collections.singleton(view));
        return permItemInfos.get(view);
    }

    // 文件扩展名检查
    public static String checkFileExt(String fileName) {
        String errMsg = "";
        // A name without any dot, such as "report", is rejected before any extension is taken.
        if (!fileName.contains(".")) {
            errMsg = ResManager.loadKDString("%s文件无后缀名，不支持上传。", "ApiAttachmentServiceImpl_6", BOS_MSERVICE_SVC);
            return String.format(errMsg, fileName);
        }
        // Only the text after the last dot counts: "a.tar gz" gives "tar gz" and is rejected for
        // its space, while "file." gives an empty extension and passes.
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1);
        if (ext.contains(" ")) {
            errMsg = ResManager.loadKDString("%s文件后缀名包含空格，不支持上传。", "ApiAttachmentServiceImpl_7", BOS_MSERVICE_SVC);
            return String.format(errMsg, fileName);
        }
        return "";
    }

    /**
     * 检查文件大小是否超过最大值
     * @param fileSize 文件大小
     * @param maxSize 最大文件大小
     * @param fromAttachment 是否来自附件接口
     * @return errMsg or ""
     */
    public static String checkMaxFileSize(long fileSize, long maxSize, boolean fromAttachment) {
        boolean checkPass = FileReqLimitUtil.checkMaxSize(fileSize, maxSize, fromAttachment);
        if (!checkPass) {
            return getSizeLimitMsg(fileSize, maxSize, fromAttachment);
        }
        // Once the single-file size passes, the size is also checked against a running total per
        // upload kind, with three times maxSize as the limit: 30 MB when maxSize is 10 MB.
        String checkKey = fromAttachment ? "uploadFile" : "uploadImage";
        boolean checkTotalFileSize = FileReqLimitUtil.checkTotalFileSize(checkKey, fileSize, maxSize * 3);
        if (!checkTotalFileSize) {
            // The message reports the filesize.minute.limit system property when it is set,
            // otherwise the same maxSize * 3 used by the total check.
            long limitSize = Long.parseLong(System.getProperty("filesize.minute.limit", String.valueOf(maxSize * 3)));
            return getSizeLimitMsg(fileSize, limitSize, fromAttachment);
        }
        return "";
    }

    private static String getSizeLimitMsg(long fileSize, long limitSize, boolean fromAttachment) {
        String errMsg;
        // The file size is shown in MB with two decimals, rounded half-down: 5,767,168 bytes gives
        // 5.50.
        BigDecimal sizeMB = new BigDecimal(fileSize).divide(new BigDecimal(1024 * 1024), 2, RoundingMode.HALF_DOWN);
        // The limit is shown the same way: 3,670,016 bytes gives 3.50.
        BigDecimal limitSizeMB = new BigDecimal(limitSize).divide(new BigDecimal(1024 * 1024), 2, RoundingMode.HALF_DOWN);
        if (fromAttachment) {
            errMsg = ResManager.loadKDString(
                "附件大小（%1$sMB）超过最大值（%2$sMB）限制，可前往公共设置-系统参数-附件图片参数-附件上传限制-附件上传大小限制或MC参数修改设置值。",
                "AttachmentAction_5", "bos-attachment");
        } else {
            errMsg =
                ResManager.loadKDString("图片大小(%1$sM)超过最大值(%2$sM)限制，可前往公共设置-系统参数-附件图片参数-图片限制-图片上传大小限制"
                    + "、 MC参数、设计器中图片字段的最大图片大小或上传控件的上传配置修改设置值。", "ApiImageServiceImpl_8", BOS_MSERVICE_SVC);
        }
        return String.format(errMsg, sizeMB, limitSizeMB);
    }

}
