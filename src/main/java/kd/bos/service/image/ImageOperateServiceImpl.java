/*
 * Deletes image files, their thumbnails and their reference records after a form operation, then
 * writes each removal to the attachment operation log. removeImage reads a JSON payload from the
 * operation option, fills in defaults for the primary key and form identifiers, and passes each
 * listed image to realRemoveImage. realRemoveImage lowers the image's reference count and deletes
 * files only when no other reference remains, working out thumbnail paths through
 * getCorrelationURLs, getOriginalPicture and processPathString. All deletes go through one lazily
 * created ImgFileService, and exceptions are logged rather than rethrown, so image cleanup does
 * not fail the calling operation.
 */
package kd.bos.service.image;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.attachment.util.AttachmentOpLogUtil;
import kd.bos.attachment.util.BillFileMappingWriter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileService;
import kd.bos.form.attachment.util.AttachmentManageUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.attachment.AttachmentInfo;
import kd.bos.mservice.attachment.AttachmentOpType;
import kd.bos.mservice.attachment.AttachmentType;
import kd.bos.mservice.attachment.FieldType;
import kd.bos.mservice.attachment.IAttachmentManagerService;
import kd.bos.service.ServiceFactory;

import org.apache.commons.collections.CollectionUtils;

/**
 * 图片操作服务实现类
 */
public class ImageOperateServiceImpl implements IImageOperateService {

    /**
     * Name of the operation option variable whose value is the JSON removal payload.
     */
    private static final String REMOVEIMAGE = "RemoveImage";
    private static final String THUMBNAILS_PARAMS = "thumbparam";
    /**
     * Marker placed before the tag in a thumbnail file name, so a thumbnail path has the form
     * prefix + marker + tag + extension, e.g. img/pic_thumbnails_small.jpg.
     */
    private static final String THUMBNAILS_IDENTITY = "_thumbnails_";
    /**
     * Extensions accepted by processPathString. The path is lowercased with Locale.ENGLISH before
     * comparison, so these entries must stay lowercase.
     */
    private static final List<String> supportFormat = Arrays.asList(".bmp", ".gif", ".jpg", ".png", ".jpeg");
    private static final String BOS_PICTURE = "bos-picture";
    private static final String I_ATTACHMENT_MANAGER_SERVICE = "IAttachmentManagerService";
    private static final String ENTITY_BOS_ATTACH_OPLOG = "bos_attachment_oplog";
    private static final Log log = LogFactory.getLog(ImageOperateServiceImpl.class);
    /**
     * 图片读取的文件服务
     */
    private ImgFileService imageFileService;

    /**
     * 删除图片服务
     *
     * @param option       操作option
     * @param successObjs  操作数据
     */
    @Override
    public void removeImage(OperateOption option, DynamicObject[] successObjs) {
        try {
            // When the variable is absent, the method does nothing.
            if (option.containsVariable(REMOVEIMAGE)) {
                String removeImageString = option.getVariableValue(REMOVEIMAGE);
                @SuppressWarnings("unchecked")
                Map<String, Object> cacheMap = SerializationUtils.fromJsonString(removeImageString, Map.class);
                Object pkId = cacheMap.get("PkId");
                // When the payload's PkId is blank or "0", the primary key of the first object in
                // successObjs is used instead, so successObjs must then hold at least one element.
                if (StringUtils.isBlank(pkId) || "0".equals(pkId.toString())) {
                    pkId = successObjs[0].getPkValue();
                }
                String appId = StringUtils.isBlank(cacheMap.get("AppId")) ? "" : cacheMap.get("AppId").toString();
                String formId = StringUtils.isBlank(cacheMap.get("FormId")) ? "" : cacheMap.get("FormId").toString();
                String billNo = StringUtils.isBlank(cacheMap.get("billno")) ? "" : cacheMap.get("billno").toString();
                // The cast is unchecked. A missing isWeb only fails later, when
                // doRemoveOperationLog unboxes it.
                Boolean isWeb = (Boolean) cacheMap.get("isWeb");
                List<HashMap<String, Object>> removeList = (List<HashMap<String, Object>>) cacheMap.get("remove");
                if (CollectionUtils.isNotEmpty(removeList)) {
                    for (HashMap<String, Object> removeMap : removeList) {
                        realRemoveImage(removeMap, appId, formId, isWeb, billNo, pkId);
                    }
                }
                // This line is reached only when nothing above threw, so a payload that fails to
                // process leaves the variable on the option.
                option.removeVariable(REMOVEIMAGE);
            }
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * 实际删除文件操作
     *
     * @param removeMap 移除的数据集合
     * @param appId     应用id
     * @param formId    表单id
     * @param isWeb     是否web
     * @param billNo    单据标识
     * @param pkId      主键值
     */
    public void realRemoveImage(HashMap<String, Object> removeMap, String appId, String formId, Boolean isWeb,
            String billNo, Object pkId) {
        try {
            // String.valueOf turns a missing url into the text "null" rather than a null
            // reference.
            String path = String.valueOf(removeMap.get("url"));
            String fileName = AttachmentOpLogUtil.getFileName(path);
            String fileExt = AttachmentOpLogUtil.getFileExt(path);
            List<Map<String, String>> thumbParams = (List<Map<String, String>>) removeMap.get(THUMBNAILS_PARAMS);
            // Without thumbnail parameters only the single file is handled. It is deleted,
            // together with its mapping record, only when reduceRefCount returns 1 or less; a
            // higher count leaves both in place.
            if (StringUtils.isBlank(thumbParams) || thumbParams.size() == 0) {
                // 图片没有缩略图信息
                int refCount = AttachmentManageUtil.reduceRefCount(path);
                if (refCount <= 1) {
                    getFileService().delete(path);
                    // 删除图片对应的引用信息
                    BillFileMappingWriter.removeMappingRecord(path, "image");
                }
            } else {
                // 删除原图及缩略图，并删除图片对应的引用信息
                List<String> correlationURLs = getCorrelationURLs(path, thumbParams);
                // getCorrelationURLs returns the thumbnails first and the original last. It
                // returns an empty list when the original is still referenced, and then nothing is
                // deleted. On each pass the mapping record removed is the one for path, not for
                // url.
                for (String url : correlationURLs) {
                    getFileService().delete(url);
                    BillFileMappingWriter.removeMappingRecord(path, "image");
                }
            }
            Object fieldKey = removeMap.get("fieldKey");
            // The removal is logged even when the reference count kept the file in storage. Any
            // exception earlier in this method skips the log.
            doRemoveOperationLog(path, appId, formId, isWeb, billNo, pkId, fileName, fileExt, fieldKey);
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * 删除操作记录
     *
     * @param path   文件路径
     * @param appId  应用id
     * @param formId 表单id
     * @param isWeb  是否web
     * @param billNo 单据标识
     * @param pkId   主键值
     */
    private void doRemoveOperationLog(String path, String appId, String formId, Boolean isWeb, String billNo,
            Object pkId, String fileName, String fileExt, Object fieldKey) {
        // One AttachmentInfo is built per call, so the list always holds exactly one entry and the
        // isEmpty check below always passes.
        List<AttachmentInfo> infos = new ArrayList<>(10);
        Date now = new Date();
        AttachmentInfo attachmentInfo = new AttachmentInfo();
        attachmentInfo.setAttSourceType(AttachmentType.image);
        attachmentInfo.setFieldType(FieldType.Image);
        // A null field key is stored as an empty string, and the same value fills both the field
        // key and the attachment key.
        String key = fieldKey == null ? "" : String.valueOf(fieldKey);
        attachmentInfo.setFieldKey(key);
        attachmentInfo.setAttKey(key);
        attachmentInfo.setFileName(fileName);
        attachmentInfo.setExt(fileExt);
        attachmentInfo.setEntityNum(formId);
        attachmentInfo.setAppId(appId);
        attachmentInfo.setCreateTime(now);
        // The creator is the user of the current request context, and the creation and
        // modification times share one timestamp.
        attachmentInfo.setCreateUserId(RequestContext.get().getUserId());
        attachmentInfo.setModifyTime(now);
        attachmentInfo.setBillno(billNo);
        attachmentInfo.setBillPkId(String.valueOf(pkId));
        attachmentInfo.setDownloadUrl(path);
        // Unboxing isWeb throws when it is null. The exception reaches realRemoveImage, which logs
        // it, and no log entry is written.
        attachmentInfo.setClient(isWeb ? "web" : "mobile");
        infos.add(attachmentInfo);
        // 批量记录删除日志
        if (!infos.isEmpty()) {
            // The manager service is looked up by name on every call and receives the list as a
            // Remove operation.
            IAttachmentManagerService managerService = (IAttachmentManagerService) ServiceFactory.getService(I_ATTACHMENT_MANAGER_SERVICE);
            managerService.afterDoOperation(infos, AttachmentOpType.Remove);
        }
    }

    /**
     * 获取图片读写的文件系统
     * 
     * @return 图片文件服务
     */
    protected FileService getFileService() {
        // The service is created on first use and then reused for every delete made by this
        // instance. Subclasses can override the method to supply another FileService.
        if (imageFileService == null) {
            imageFileService = new ImgFileService();
        }
        return imageFileService;
    }

    /**
     * 获取原图与缩略图路径
     *
     * @param url              原图url
     * @param thumbnailsParams 缩略图参数
     * @return 原图与缩略图url集合
     */
    private List<String> getCorrelationURLs(String url, List<Map<String, String>> thumbnailsParams) {
        List<String> urls = new ArrayList<>();
        // A blank url yields an empty list, so realRemoveImage deletes nothing.
        if (StringUtils.isNotBlank(url)) {
            String originalPicture = getOriginalPicture(url);
            // 只要缓存中还有引用记录，就不需要删除对应的原图图片
            if (AttachmentManageUtil.reduceRefCount(originalPicture) > 1) {
                return urls;
            }
            for (Map<String, String> thumbnailsParameter : thumbnailsParams) {
                String thumbnailsTag = thumbnailsParameter.get("thumbnailsTag");
                // The empty file name makes processPathString check the original path's own
                // extension. A tag of small turns img/pic.jpg into img/pic_thumbnails_small.jpg.
                // An unsupported extension throws, which ends realRemoveImage before any delete.
                String thumbnailsURL = processPathString(originalPicture, thumbnailsTag, "");
                urls.add(thumbnailsURL);
            }
            // The original is appended after all thumbnails, so it is deleted last.
            urls.add(originalPicture);
        }
        return urls;
    }

    /**
     * 根据缩略图获取原图图片
     *
     * @param url 缩略图url
     * @return 原图图片
     */
    private String getOriginalPicture(String url) {
        // Example: img/pic_thumbnails_small.jpg gives small.jpg after the last marker and the tag
        // small. Removing the first occurrence of _thumbnails_small then leaves img/pic.jpg. A url
        // without the marker is returned unchanged.
        if (StringUtils.isNotBlank(url) && StringUtils.contains(url, THUMBNAILS_IDENTITY)) {
            String subString = StringUtils.substringAfterLast(url, THUMBNAILS_IDENTITY);
            String thumbTag = StringUtils.substringBeforeLast(subString, ".");
            url = StringUtils.replaceOnce(url, THUMBNAILS_IDENTITY + thumbTag, "");
        }
        return url;
    }

    /**
     * 生成缩略图路径，源路径无扩展名时拼接文件名
     */
    private static String processPathString(String srcPath, String thumbnailsTag, String fileName) {
        boolean isMatch = true;

        // Every double slash is collapsed to one before the checks, so the result can differ from
        // srcPath even when no tag is given.
        String distPath = srcPath.replace("//", "/");
        // The dot test covers the whole path, directories included. With no dot, fileName is
        // appended and its extension decides the format. getCorrelationURLs passes an empty
        // fileName, so such a path always throws.
        if (!distPath.contains(".")) {
            distPath = String.format("%s%s", distPath, fileName);
            isMatch = supportFormat.stream().anyMatch(format -> fileName.toLowerCase(Locale.ENGLISH).endsWith(format));
        } else {
            // 判断文件格式
            isMatch = supportFormat.stream()
                    .anyMatch(format -> srcPath.toLowerCase(Locale.ENGLISH).endsWith(format));
        }

        // In the dotted case the test uses the ending of srcPath. So img/pic.PNG passes, while
        // img/pic.txt throws a KDBizException with code NOSUPPORT_PICTURE_FORMAT.
        if (!isMatch) {
            String msgformat = ResManager.loadKDString("仅支持上传图片文件类型：%s", "ImageAction_2", BOS_PICTURE);
            // The commons-lang join used here takes no separator, so the extensions run together
            // in the message.
            String msg = String.format(msgformat, org.apache.commons.lang.StringUtils.join(supportFormat.toArray()));
            throw new KDBizException(new ErrorCode("NOSUPPORT_PICTURE_FORMAT", msg));
        }

        // ext includes the dot and keeps its original case, e.g. .PNG from img/pic.PNG.
        String ext = distPath.substring(StringUtils.lastIndexOf(distPath, "."));

        // A blank tag returns the slash-collapsed path. Otherwise img/pic.PNG with tag small
        // becomes img/pic_thumbnails_small.PNG.
        if (StringUtils.isNotBlank(thumbnailsTag)) {
            String prefix = distPath.substring(0, StringUtils.lastIndexOf(distPath, "."));
            distPath = String.format("%s%s%s%s", prefix, THUMBNAILS_IDENTITY, thumbnailsTag, ext);
        }
        return distPath;
    }
}
