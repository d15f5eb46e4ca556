/* Stand-in for the platform's attachment action: the maximum attachment size in bytes (system property attachment.maxsize, 50 MB when unset). */
package kd.bos.web.actions;

public class AttachmentAction {

    public static long getMaxSize() {
        return Long.getLong("attachment.maxsize", 50L * 1024 * 1024);
    }
}
