/*
 * A file item for the file service that also carries the source of the upload, the app id and
 * the form id it belongs to.
 */
package kd.bos.service.attachment;

import java.io.InputStream;

import kd.bos.fileservice.FileItem;

public class FileItemExt extends FileItem {

    private FileSource source;
    private String appId;
    private String fId;

    public FileItemExt(String fileName, String path, InputStream inputStream) {
        super(fileName, path, inputStream);
    }

    public void setSource(FileSource source) {
        this.source = source;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setFId(String fId) {
        this.fId = fId;
    }
}
