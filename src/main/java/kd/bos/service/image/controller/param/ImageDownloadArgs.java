/*
 * Holds the request parameters for reading an image field from one record: the entity, the record
 * key, optional entry and sub-entry row keys that narrow the read to a row, the field key, and a
 * flag choosing between a file download and an open stream. Callers fill it through either
 * constructor or through the setters. The ApiParam annotations repeat the same parameter
 * descriptions on the fields and on the constructor parameters, and mark only the entity, record
 * key and field key as required.
 */
package kd.bos.service.image.controller.param;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class ImageDownloadArgs implements Serializable {

    /**
     * Fixed so that serialized instances stay compatible while the field set is unchanged; change
     * it when fields are changed incompatibly.
     */
    private static final long serialVersionUID = 1546892886037600265L;

    @ApiParam(value = "实体标识", required = true, example = "\"bd_material\"")
    private String entityNumber;

    /**
     * Declared as Object so that either a long key or a string key can be passed through
     * unchanged, as the annotation states.
     */
    @ApiParam(value = "单据主键（长整型或字符串）", required = true, example = "\"3INJN4GZ76I9\"")
    private Object billPkId;

    /**
     * Optional; when it is null, no entry row is named, and the same holds for the sub-entry key
     * below.
     */
    @ApiParam(value = "单据体行主键（长整型或字符串）", example = "\"3INJN4GZ76I8\"")
    private Object entryPkId;

    @ApiParam(value = "子单据体行主键（长整型或字符串）", example = "\"3INJN4GZ76I7\"")
    private Object subEntryPkId;

    @ApiParam(value = "图片字段标识", required = true, example = "\"picturefield\"")
    private String fieldKey;

    /**
     * A primitive, so it defaults to false whenever the three-argument constructor is used.
     */
    @ApiParam(value = "下载文件或者打开文件流", example = "false")
    private boolean isDownload;

    /**
     * Used for a head-level field: the entry and sub-entry keys stay null and isDownload stays
     * false until the setters change them.
     */
    public ImageDownloadArgs(
            @ApiParam(value = "实体标识", required = true, example = "\"bd_material\"") String entityNumber,
            @ApiParam(value = "单据主键（长整型或字符串）", required = true, example = "\"3INJN4GZ76I9\"") Object billPkId,
            @ApiParam(value = "图片字段标识", required = true, example = "\"picturefield\"") String fieldKey) {
        this.entityNumber = entityNumber;
        this.billPkId = billPkId;
        this.fieldKey = fieldKey;
    }

    /**
     * Use this constructor when the image field sits on an entry or sub-entry row, or when
     * isDownload must be true from the start.
     */
    public ImageDownloadArgs(
            @ApiParam(value = "实体标识", required = true, example = "\"bd_material\"") String entityNumber,
            @ApiParam(value = "单据主键（长整型或字符串）", required = true, example = "\"3INJN4GZ76I9\"") Object billPkId,
            @ApiParam(value = "单据体行主键（长整型或字符串）", example = "\"3INJN4GZ76I8\"") Object entryPkId,
            @ApiParam(value = "子单据体行主键（长整型或字符串）", example = "\"3INJN4GZ76I7\"") Object subEntryPkId,
            @ApiParam(value = "图片字段标识", required = true, example = "\"picturefield\"") String fieldKey,
            @ApiParam(value = "下载文件或者打开文件流", example = "false") boolean isDownload) {
        this.entityNumber = entityNumber;
        this.billPkId = billPkId;
        this.entryPkId = entryPkId;
        this.subEntryPkId = subEntryPkId;
        this.fieldKey = fieldKey;
        this.isDownload = isDownload;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public Object getBillPkId() {
        return billPkId;
    }

    public void setBillPkId(Object billPkId) {
        this.billPkId = billPkId;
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

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    /**
     * Because of the is/set naming, bean introspection sees this as a property named download, not
     * isDownload.
     */
    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean download) {
        isDownload = download;
    }
}
