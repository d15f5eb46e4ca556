/* Stand-in for the platform's open API file: a name, a content type, a download flag and the bytes. */
package kd.bos.openapi.common.result;

import java.io.Serializable;

public class OpenApiFile implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String fileName;
    private final String contentType;
    private final boolean download;
    private final byte[] fileData;

    public OpenApiFile(String fileName, String contentType, boolean download, byte[] fileData) {
        this.fileName = fileName;
        this.contentType = contentType;
        this.download = download;
        this.fileData = fileData;
    }

    public String getFileName() {
        return fileName;
    }

    public String getContentType() {
        return contentType;
    }

    public boolean isDownload() {
        return download;
    }

    public byte[] getFileData() {
        return fileData;
    }
}
