/* Stand-in for the platform's quiet close. */
package kd.bos.attachment.util;

import java.io.Closeable;
import java.io.IOException;

public class FileSecurityUtil {

    public static void safeClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // closing quietly is the point
            }
        }
    }
}
