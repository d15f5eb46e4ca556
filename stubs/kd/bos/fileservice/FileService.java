/* Stand-in for the platform's file service interface. */
package kd.bos.fileservice;

import java.io.OutputStream;
import java.util.List;

public interface FileService {

    String upload(FileItem item);

    List<String> upload(FileItem[] items);

    String compressPicUpload(FileItem item, long compressPicSize);

    boolean exists(String path);

    void download(String path, OutputStream out, String userAgent);

    void delete(String path);

    long maxUploadSize();
}
