/* Stand-in for the platform's attachment operation record; the manager service reads its fields. */
package kd.bos.mservice.attachment;

public class AttachmentInfo {

    private AttachmentType attSourceType;
    private FieldType fieldType;
    private String fieldKey;
    private String attKey;
    private String fileName;
    private String ext;
    private String entityNum;
    private String appId;
    private java.util.Date createTime;
    private String createUserId;
    private java.util.Date modifyTime;
    private String billno;
    private String billPkId;
    private String downloadUrl;
    private String client;

    public void setAttSourceType(AttachmentType attSourceType) {
        this.attSourceType = attSourceType;
    }

    public void setFieldType(FieldType fieldType) {
        this.fieldType = fieldType;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public void setAttKey(String attKey) {
        this.attKey = attKey;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setEntityNum(String entityNum) {
        this.entityNum = entityNum;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCreateTime(java.util.Date createTime) {
        this.createTime = createTime;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public void setModifyTime(java.util.Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public void setBillPkId(String billPkId) {
        this.billPkId = billPkId;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setClient(String client) {
        this.client = client;
    }
}
