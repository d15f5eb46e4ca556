/*
 * Exposes two OpenAPI POST endpoints under /attachment, one for download and one for upload, and
 * hands each call to a new ApiAttachmentServiceImpl. The outcome is wrapped in a CustomApiResult.
 * Download also writes a header onto the current response taken from ServiceApiContext before it
 * returns. Both methods catch every exception, log it and turn it into a failure result, so
 * callers always get a result object rather than a thrown error.
 */
package kd.bos.service.attachment.controller;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.api.model.OpenApiResponse;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.common.result.OpenApiFile;
import kd.bos.openapi.service.context.ServiceApiContext;
import kd.bos.service.attachment.ApiAttachmentServiceImpl;
import kd.bos.service.attachment.controller.param.AttachmentDownloadArgs;
import kd.bos.service.attachment.controller.param.AttachmentUploadFileArgs;
import kd.bos.service.attachment.controller.result.AttachmentDownloadResult;
import kd.bos.service.attachment.controller.result.AttachmentUploadFileResult;

import org.apache.commons.collections4.MapUtils;

@ApiController(value = "bos", desc = "附件操作")
@ApiMapping(value = "/attachment")
public class  AttachmentController   {
    private static final Log log = LogFactory.getLog(AttachmentController.class);
    @ApiPostMapping(value = "/download", desc = "下载附件")
    public CustomApiResult<AttachmentDownloadResult> download(@ApiParam(value = "附件下载入参", required = true) AttachmentDownloadArgs attachmentDownloadArgs) {
        try {
            AttachmentDownloadResult downloadResult = new ApiAttachmentServiceImpl().download(attachmentDownloadArgs);
            //设置下载二进制流的类型
            OpenApiResponse<Object> response = ServiceApiContext.getResponse();
            Map<String, String> responseHeaders = response.getResponseHeaders();
            // getResponseHeaders may return null or an empty map. In either case a new HashMap is
            // used, so the put below never hits null. The map is then stored back on the response
            // with setResponseHeaders.
            if (MapUtils.isEmpty(responseHeaders)) {
                responseHeaders = new HashMap<>();
            }
            // The header value is whatever content type the service put into the download result.
            // It is written only after download succeeded, so a failing download leaves the
            // response headers as they were.
            responseHeaders.put("Content-Type", downloadResult.getContentType());
            response.setResponseHeaders(responseHeaders);
            return CustomApiResult.success(downloadResult);
        } catch (Exception e) {
            log.error(e);
            String message = e.getMessage();
            // A blank exception message (null, empty or whitespace) is replaced by a localized
            // fallback text, so the failure result always carries a readable message.
            if (StringUtils.isBlank(message)) {
                message = ResManager.loadKDString("附件下载失败。", "AttachmentController_1", "bos-mservice-svc");
            }
            // Download failures use the code "500", while uploadFile below reports "error", so
            // clients handling both endpoints see two different failure codes.
            return CustomApiResult.fail("500", message);
        }
    }

    @ApiPostMapping(value = "/uploadFile", desc = "上传附件")
    public CustomApiResult<AttachmentUploadFileResult> uploadFile(@ApiParam(value = "上传绑定附件信息", required = true) AttachmentUploadFileArgs args,
                                                                  @ApiParam(value = "文件内容", required = true) OpenApiFile file) {
        try {
            // Neither args nor file is checked here before the service call; both are passed on
            // unchanged.
            AttachmentUploadFileResult uploadFileResult = new ApiAttachmentServiceImpl().uploadFile(args, file);
            return CustomApiResult.success(uploadFileResult);
        } catch (Exception e) {
            log.error("OpenApi上传附件失败。", e);
            String message = e.getMessage();
            if (StringUtils.isBlank(message)) {
                message = ResManager.loadKDString("附件上传失败。", "AttachmentController_2", "bos-mservice-svc");
            }
            return CustomApiResult.fail("error", message);
        }
    }
}
