/*
 * Exposes two open API POST endpoints under /image: one downloads the files of an image field, the
 * other uploads an image and binds it to a bill. Both delegate to a new ApiImageServiceImpl
 * created for each request. Each endpoint wraps the service result in a success result. Any
 * exception is logged and turned into a failure result instead of propagating. The failure uses
 * the exception's own error code when it is a KDException carrying one, or a fixed code otherwise,
 * and takes its text from the exception message or a localized default.
 */
package kd.bos.service.image.controller;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDException;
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
import kd.bos.service.image.ApiImageServiceImpl;
import kd.bos.service.image.controller.param.ImageDownloadArgs;
import kd.bos.service.image.controller.param.ImageUploadArgs;
import kd.bos.service.image.controller.result.ImageDownloadResult;
import kd.bos.service.image.controller.result.ImageUploadResult;

/**
 * ClassName: ImageController
 */
@ApiController(value = "bos", desc = "图片操作")
@ApiMapping("/image")
public class ImageController {

  private static final Log log = LogFactory.getLog(ImageController.class);

  /**
   * 下载图片字段及绑定的图片接口
   * @param downloadArgs 下载入参
   * @return 下载结果
   */
  @ApiPostMapping(value = "/downloadImage", desc = "下载图片字段的文件")
  public CustomApiResult<ImageDownloadResult> downloadImage(@ApiParam(required = true, value = "图片下载入参") ImageDownloadArgs downloadArgs) {

    try {
      ImageDownloadResult downloadResult = new ApiImageServiceImpl().downloadImage(downloadArgs);

      // The Content-Type header is added only after the service has returned. The response's
      // existing header map is reused when present, and setResponseHeaders attaches a newly
      // created map, which would otherwise not reach the response.
      OpenApiResponse<Object> response = ServiceApiContext.getResponse();
      Map<String, String> responseHeaders = response.getResponseHeaders();
      if (responseHeaders == null) {
        responseHeaders = new HashMap<>();
      }
      responseHeaders.put("Content-Type", "application/octet-stream");
      response.setResponseHeaders(responseHeaders);

      return CustomApiResult.success(downloadResult);
    } catch (Exception e) {
      log.error(e);
      String message = e.getMessage();
      // An exception with a blank message falls back to the localized download failure text.
      if (StringUtils.isBlank(message)) {
        message = ResManager.loadKDString("图片下载失败。", "ImageController_0", "bos-mservice-svc");
      }
      String errorCode = "DOWNLOAD_FAILED";
      // A KDException without an ErrorCode keeps DOWNLOAD_FAILED, as does any other exception
      // type.
      if (e instanceof KDException && ((KDException) e).getErrorCode() != null) {
        errorCode = ((KDException) e).getErrorCode().getCode();
      }
      return CustomApiResult.fail(errorCode, message);
    }
  }

  /**
   * 上传图片绑定到单据接口
   * @param uploadArgs 上传绑定入参
   * @param file 文件内容
   * @return 上传结果
   */
  @ApiPostMapping(value = "/uploadImage", desc = "上传图片并绑定到单据")
  public CustomApiResult<ImageUploadResult> uploadImage(@ApiParam(required = true, value = "上传绑定图片信息") ImageUploadArgs uploadArgs, @ApiParam(required = true, value = "文件内容") OpenApiFile file) {

    try {
      ImageUploadResult uploadResult = new ApiImageServiceImpl().uploadImage(uploadArgs, file);
      return CustomApiResult.success(uploadResult);
    } catch (Exception e) {
      log.error(e);
      String message = e.getMessage();
      // An exception with a blank message falls back to the localized upload failure text.
      if (StringUtils.isBlank(message)) {
        message = ResManager.loadKDString("图片上传失败。", "ApiImageServiceImpl_11", "bos-mservice-svc");
      }
      // The code is mapped the same way as for download: UPLOAD_FAILED unless the exception is a
      // KDException carrying its own code.
      String errorCode = "UPLOAD_FAILED";
      if (e instanceof KDException && ((KDException) e).getErrorCode() != null) {
        errorCode = ((KDException) e).getErrorCode().getCode();
      }
      return CustomApiResult.fail(errorCode, message);
    }
  }
}
