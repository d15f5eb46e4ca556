/* Stand-in for the platform's attachment utilities: the message given when a request limit is reached. */
package kd.bos.web.actions.utils;

public class AttachmentUtil {

    public static String getUploadOrDownloadLimitTips(String limitKey) {
        return "Request limit reached (" + limitKey + "), try again in a minute.";
    }
}
