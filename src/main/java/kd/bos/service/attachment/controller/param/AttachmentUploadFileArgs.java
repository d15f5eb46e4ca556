/*
 * Carries the binding information for the attachment upload endpoint. It names the target entity,
 * bill and control, plus optional entry and sub-entry row keys, an extension form number, a remark
 * and an app number. The file content travels separately, so this object holds only where and how
 * the file is bound. Values arrive through the eight-argument constructor or the setters. The
 * three-argument constructor covers only the required fields and leaves the rest null.
 */
package kd.bos.service.attachment.controller.param;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 上传附件入参
 */
@ApiModel
@SdkPublic
public class AttachmentUploadFileArgs implements Serializable {

    /**
     * Fixed version id for Java serialization; change it only when serialized forms must stop
     * being compatible.
     */
    private static final long serialVersionUID = -3417183131485158591L;

    @ApiParam(value = "源实体标识",required = true, example = "bos_attachment")
    private String entityNumber;

    @ApiParam(value = "单据主键",required = true, example = "1957409102693941248")
    private Object billPkId;

    /**
     * Optional row keys, typed Object like billPkId, and null when not supplied.
     */
    @ApiParam(value = "单据体行主键", example = "1957409102693941249")
    private Object entryPkId;

    @ApiParam(value = "子单据体行主键", example = "1957409102693941250")
    private Object subEntryPkId;

    /**
     * Null unless supplied. The annotation asks for the extension form's number when the control
     * was added on an extension form.
     */
    @ApiParam(value = "附件控件在扩展表单上添加时需填写扩展表单标识", example = "bos_attachment_ext")
    private String extFormNumber;

    @ApiParam(value = "附件上传到控件(附件字段、附件面板)的标识" ,required = true, example = "attachmentfield")
    private String controlKey;

    @ApiParam(value = "附件备注", example = "备注")
    private String description;

    @ApiParam(value = "应用编码")
    private String appNumber;

    @ScriptDeprecated
    public AttachmentUploadFileArgs() {
    }

    @ScriptDeprecated
    public AttachmentUploadFileArgs(@ApiParam(value = "源实体标识",required = true, example = "bos_attachment") String entityNumber, @ApiParam(value = "单据主键",required = true, example = "1957409102693941248") Object billPkId, @ApiParam(value = "附件上传到控件(附件字段、附件面板)的标识",required = true, example = "attachmentfield") String controlKey) {
        this.entityNumber = entityNumber;
        this.billPkId = billPkId;
        this.controlKey = controlKey;
    }

    /**
     * Arguments are assigned one to one. controlKey comes sixth here, after extFormNumber, not
     * third as in the short constructor, so callers passing positional values must not reuse the
     * three-argument order.
     */
    public AttachmentUploadFileArgs(@ApiParam(value = "源实体标识",required = true, example = "bos_attachment") String entityNumber,
                                    @ApiParam(value = "单据主键",required = true, example = "1957409102693941248") Object billPkId,
								    @ApiParam(value = "单据体行主键", example = "1957409102693941249") Object entryPkId,
					          	    @ApiParam(value = "子单据体行主键", example = "1957409102693941250") Object subEntryPkId,
						       		@ApiParam(value = "附件控件在扩展表单上添加时需填写扩展表单标识", example = "bos_attachment_ext") String extFormNumber,
                                    @ApiParam(value = "附件上传到控件(附件字段、附件面板)的标识" ,required = true, example = "attachmentfield") String controlKey,
									@ApiParam(value = "附件备注", example = "备注") String description,
									@ApiParam(value = "应用编码") String appNumber) {
        this.entityNumber = entityNumber;
        this.billPkId = billPkId;
		this.entryPkId = entryPkId;
		this.subEntryPkId =  subEntryPkId;
		this.extFormNumber = extFormNumber;
        this.controlKey = controlKey;
		this.description = description;
        this.appNumber = appNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    @ScriptDeprecated
    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public Object getBillPkId() {
        return billPkId;
    }

    @ScriptDeprecated
    public void setBillPkId(Object billPkId) {
        this.billPkId = billPkId;
    }

    public String getControlKey() {
        return controlKey;
    }

    @ScriptDeprecated
    public void setControlKey(String controlKey) {
        this.controlKey = controlKey;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExtFormNumber() {
        return extFormNumber;
    }

    public void setExtFormNumber(String extFormNumber) {
        this.extFormNumber = extFormNumber;
    }

    public Object getEntryPkId() {
        return entryPkId;
    }

    public void setEntryPkId(Object entryPkId) {
        this.entryPkId = entryPkId;
    }

    public Object getSubEntryPkId() {
        return subEntryPkId;
    }

    public void setSubEntryPkId(Object subEntryPkId) {
        this.subEntryPkId = subEntryPkId;
    }

    public String getAppNumber() {
        return appNumber;
    }

    public void setAppNumber(String appNumber) {
        this.appNumber = appNumber;
    }
}
