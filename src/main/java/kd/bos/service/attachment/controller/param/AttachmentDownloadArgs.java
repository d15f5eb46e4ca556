/*
 * Carries the request body for the attachment download endpoint. The entity, bill, control and
 * file path identify the attachment, and an optional row key, app id and download/open flag can be
 * added. Every constructor goes through the four-argument one that sets the required fields, and
 * the wider overloads only add optional ones. It is a Serializable bean with a fixed
 * serialVersionUID, so serialized forms stay compatible while the fields keep their types.
 */
package kd.bos.service.attachment.controller.param;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 附件下载
 */
@ApiModel
@SdkPublic
public class AttachmentDownloadArgs implements Serializable {

    /**
     * Fixed version id for Java serialization, so an instance written earlier still deserializes
     * as long as the field layout stays compatible.
     */
    private static final long serialVersionUID = -9137282326044354200L;

    @ApiParam(value = "实体标识",required = true, example = "bos_attachment")
    private String entityNumber;

    /**
     * Keys are typed as Object, so a caller may pass a number or a string, and nothing in this
     * class converts them.
     */
    @ApiParam(value = "单据主键",required = true, example = "1957409102693941248")
    private Object billPkId;

    @ApiParam(value = "附件所在控件(附件字段、附件面板)的标识",required = true, example = "attachmentfield")
    private String controlKey;

    @ApiParam(value = "文件路径",required = true, example = "1b34411e15168c00")
    private String path;

    /**
     * Left null by the four-argument constructor and by the appId overload. Only the overloads
     * taking attParentPkId, or setAttParentPkId, fill it.
     */
    @ApiParam(value = "附件所在数据行的主键（非必填，未填默认取单据主键）",example = "1957409102693941248")
    private Object attParentPkId;

    @ApiParam(value = "应用id（用于扩展验权）",example = "frame")
    private String appId;

    /**
     * A primitive, so it defaults to false when never set. The bean property is named download
     * (isDownload/setDownload).
     */
    @ApiParam(value = "下载文件或者打开文件流",example = "false")
    private boolean isDownload;

    @ScriptDeprecated
    public AttachmentDownloadArgs(){}

    public AttachmentDownloadArgs(@ApiParam(value = "实体标识",required = true) String entityNumber, @ApiParam(value = "单据主键",required = true) Object billPkId, @ApiParam(value = "附件所在控件(附件字段、附件面板)的标识",required = true) String controlKey, @ApiParam(value = "文件路径",required = true) String path) {
        this.entityNumber = entityNumber;
        this.billPkId = billPkId;
        this.controlKey = controlKey;
        this.path = path;
    }

    /**
     * This overload and the next both take five arguments and differ only in the type of the last
     * one. Java picks the most specific match, so a String or a null literal in fifth place binds
     * to appId. For example, ("e", 1L, "k", "p", "x") sets appId to "x" and leaves attParentPkId
     * null. To set the row key, pass a non-String object or use the six-argument form.
     */
    public AttachmentDownloadArgs(@ApiParam(value = "实体标识",required = true) String entityNumber, @ApiParam(value = "单据主键",required = true) Object billPkId, @ApiParam(value = "附件所在控件(附件字段、附件面板)的标识",required = true) String controlKey, @ApiParam(value = "文件路径",required = true) String path,@ApiParam(value = "应用id（用于扩展验权）") String appId) {
        this(entityNumber,billPkId,controlKey,path);
        this.appId = appId;
    }

    public AttachmentDownloadArgs(@ApiParam(value = "实体标识",required = true) String entityNumber, @ApiParam(value = "单据主键",required = true) Object billPkId, @ApiParam(value = "附件所在控件(附件字段、附件面板)的标识",required = true) String controlKey, @ApiParam(value = "文件路径",required = true) String path,@ApiParam(value = "附件所在数据行的主键（非必填，未填默认取单据主键）") Object attParentPkId) {
        this(entityNumber,billPkId,controlKey,path);
        this.attParentPkId = attParentPkId;
    }
    public AttachmentDownloadArgs(@ApiParam(value = "实体标识",required = true) String entityNumber, @ApiParam(value = "单据主键",required = true) Object billPkId, @ApiParam(value = "附件所在控件(附件字段、附件面板)的标识",required = true) String controlKey, @ApiParam(value = "文件路径",required = true) String path,
                                  @ApiParam(value = "附件所在数据行的主键（非必填，未填默认取单据主键）") Object attParentPkId,@ApiParam(value = "应用id（用于扩展验权）") String appId) {
        // Reuses the four-argument constructor for the required fields, then sets both optional
        // ones.
        this(entityNumber,billPkId,controlKey,path);
        this.attParentPkId = attParentPkId;
        this.appId = appId;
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

    public String getPath() {
        return path;
    }

    @ScriptDeprecated
    public void setPath(String path) {
        this.path = path;
    }

    public Object getAttParentPkId() {
        return attParentPkId;
    }

    public void setAttParentPkId(Object attParentPkId) {
        this.attParentPkId = attParentPkId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean download) {
        isDownload = download;
    }
}
