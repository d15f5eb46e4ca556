/*
 * Holds the request parameters for storing an image into one field of a record: the entity, the
 * record key, optional entry and sub-entry row keys that locate a row, and the field key. It
 * mirrors the download parameters without the download flag. The short constructor covers
 * head-level fields and leaves both row keys null, and the long constructor sets every field at
 * once. The annotations mark the entity, record key and field key as required.
 */
package kd.bos.service.image.controller.param;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class ImageUploadArgs implements Serializable {

    /**
     * Fixed so that serialized instances stay compatible while the field set is unchanged.
     */
    private static final long serialVersionUID = -8263616756203272351L;

    @ApiParam(value = "实体标识", required = true, example = "\"bd_material\"")
    private String entityNumber;

    /**
     * Typed as Object so that a long key or a string key passes through as given.
     */
    @ApiParam(value = "单据主键（长整型或字符串）", required = true, example = "\"3INJN4GZ76I9\"")
    private Object billPkId;

    /**
     * Null means that no entry row is targeted; subEntryPkId below follows the same rule.
     */
    @ApiParam(value = "单据体行主键（长整型或字符串）", example = "\"3INJN4GZ76I8\"")
    private Object entryPkId;

    @ApiParam(value = "子单据体行主键（长整型或字符串）", example = "\"3INJN4GZ76I7\"")
    private Object subEntryPkId;

    @ApiParam(value = "图片字段标识", required = true, example = "\"picturefield\"")
    private String fieldKey;

    /**
     * Leaves entryPkId and subEntryPkId null, so the upload targets a field on the record head.
     */
    public ImageUploadArgs(
            @ApiParam(value = "实体标识", required = true, example = "\"bd_material\"") String entityNumber,
            @ApiParam(value = "单据主键", required = true, example = "\"3INJN4GZ76I9\"") Object billPkId,
            @ApiParam(value = "图片字段标识", required = true, example = "\"picturefield\"") String fieldKey) {
        this.entityNumber = entityNumber;
        this.billPkId = billPkId;
        this.fieldKey = fieldKey;
    }

    /**
     * Sets every field; either row key may still be passed as null.
     */
    public ImageUploadArgs(
            @ApiParam(value = "实体标识", required = true, example = "\"bd_material\"") String entityNumber,
            @ApiParam(value = "单据主键", required = true, example = "\"3INJN4GZ76I9\"") Object billPkId,
            @ApiParam(value = "单据体行主键", example = "\"3INJN4GZ76I8\"") Object entryPkId,
            @ApiParam(value = "子单据体行主键", example = "\"3INJN4GZ76I7\"") Object subEntryPkId,
            @ApiParam(value = "图片字段标识", required = true, example = "\"picturefield\"") String fieldKey) {
        this.entityNumber = entityNumber;
        this.billPkId = billPkId;
        this.entryPkId = entryPkId;
        this.subEntryPkId = subEntryPkId;
        this.fieldKey = fieldKey;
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
}
