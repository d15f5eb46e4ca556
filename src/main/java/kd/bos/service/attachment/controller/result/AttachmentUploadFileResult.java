/*
 * Serializable open API model that returns the path of an uploaded attachment file. The path is
 * set through the constructor or the setter and read back through getPath, with no checks on its
 * value.
 */
package kd.bos.service.attachment.controller.result;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * UploadFileResult.
 */
@ApiModel
@SdkPublic
public class AttachmentUploadFileResult implements Serializable {

  private static final long serialVersionUID = -1761952632180500966L;

  @ApiParam("文件路径")
  private String path;

  /**
   * 构造函数
   * 
   * @param path 文件路径
   */
  @ScriptDeprecated
  public AttachmentUploadFileResult(@ApiParam("文件路径") String path) {
    this.path = path;
  }

  public String getPath() {
    return path;
  }

  @ScriptDeprecated
  public void setPath(String path) {
    this.path = path;
  }

}
