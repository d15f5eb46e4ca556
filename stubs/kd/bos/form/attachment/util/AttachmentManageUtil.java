/* Stand-in for the platform's file reference counts, held in memory as the host sets them. */
package kd.bos.form.attachment.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AttachmentManageUtil {

    private static final Map<String, Integer> REF_COUNTS = new ConcurrentHashMap<>();

    public static void setRefCount(String path, int count) {
        REF_COUNTS.put(path, count);
    }

    /** Returns the count held for the path (0 when unknown) and lowers it. */
    public static int reduceRefCount(String path) {
        int count = REF_COUNTS.getOrDefault(path, 0);
        REF_COUNTS.put(path, Math.max(0, count - 1));
        return count;
    }
}
