/* Stand-in for the platform's operation log helper: a path's last segment and its extension. */
package kd.bos.attachment.util;

public class AttachmentOpLogUtil {

    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String getFileExt(String path) {
        String fileName = getFileName(path);
        return fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.') + 1) : "";
    }
}
