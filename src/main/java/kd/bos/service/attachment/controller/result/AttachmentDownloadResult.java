/*
 * Carries a downloaded attachment back to the open API caller. The constructor hands the file
 * name, content type, download flag and bytes unchanged to OpenApiFile.
 */
package kd.bos.service.attachment.controller.result;

import java.io.Serializable;

import kd.bos.openapi.common.result.OpenApiFile;

/**
 * DownloadResult.
 */
public class AttachmentDownloadResult extends OpenApiFile implements Serializable  {

  private static final long serialVersionUID = -9141262017524273419L;

  public AttachmentDownloadResult(String fileName, String contentType, boolean isDownload, byte[] fileData) {
    super(fileName, contentType, isDownload, fileData);
  }
}
