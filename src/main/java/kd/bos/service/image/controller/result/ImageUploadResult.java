/*
 * Open API model that returns the stored path of an uploaded image, in the same form as an
 * uploaded attachment's result.
 */
package kd.bos.service.image.controller.result;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.service.attachment.controller.result.AttachmentUploadFileResult;

@ApiModel
public class ImageUploadResult extends AttachmentUploadFileResult implements Serializable {

    private static final long serialVersionUID = 4425373394870542390L;

    public ImageUploadResult(String path) {
        super(path);
    }
}
