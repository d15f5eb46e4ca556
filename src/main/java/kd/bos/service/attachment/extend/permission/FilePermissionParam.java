/*
 * What a file permission extension is asked about: the bill, the app, the stored path, the kind
 * of file and one further value that a caller may leave null.
 */
package kd.bos.service.attachment.extend.permission;

public class FilePermissionParam {

    private final String billPkId;
    private final String appId;
    private final String path;
    private final FileTypeEnum fileType;
    private final Object extParam;

    public FilePermissionParam(String billPkId, String appId, String path, FileTypeEnum fileType, Object extParam) {
        this.billPkId = billPkId;
        this.appId = appId;
        this.path = path;
        this.fileType = fileType;
        this.extParam = extParam;
    }

    public String getBillPkId() {
        return billPkId;
    }

    public String getAppId() {
        return appId;
    }

    public String getPath() {
        return path;
    }

    public FileTypeEnum getFileType() {
        return fileType;
    }

    public Object getExtParam() {
        return extParam;
    }
}
