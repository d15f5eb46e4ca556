/*
 * Image download response that hands the file name, content type, download flag and bytes straight
 * to OpenApiFile and adds no state of its own.
 */
package kd.bos.service.image.controller.result;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.result.OpenApiFile;

@ApiModel
public class ImageDownloadResult extends OpenApiFile implements Serializable {

    private static final long serialVersionUID = -4834866416743934130L;

    public ImageDownloadResult(String fileName, String contentType, boolean isDownload, byte[] fileData) {
        super(fileName, contentType, isDownload, fileData);
    }
}
