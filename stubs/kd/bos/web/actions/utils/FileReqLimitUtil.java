/*
 * Stand-in for the platform's request limits. Requests are counted per kind per minute against
 * the system property "<kind>.minute.limit" (unset: never limited); upload sizes are summed per
 * kind per minute against filesize.minute.limit, or the limit given when that is unset.
 */
package kd.bos.web.actions.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileReqLimitUtil {

    private static final Map<String, long[]> COUNTERS = new ConcurrentHashMap<>();

    /** True when this request goes over the kind's per-minute limit, so it must be refused. */
    public static boolean checkLimitReq(String kind, long fileSize) {
        String limit = System.getProperty(kind + ".minute.limit");
        return limit != null && add("req:" + kind, 1) > Long.parseLong(limit);
    }

    public static boolean checkMaxSize(long fileSize, long maxSize, boolean fromAttachment) {
        return fileSize <= maxSize;
    }

    public static boolean checkTotalFileSize(String kind, long fileSize, long limit) {
        long minuteLimit = Long.getLong("filesize.minute.limit", limit);
        return add("size:" + kind, fileSize) <= minuteLimit;
    }

    private static synchronized long add(String key, long amount) {
        long minute = System.currentTimeMillis() / 60000;
        long[] counter = COUNTERS.get(key);
        if (counter == null || counter[0] != minute) {
            counter = new long[]{minute, 0};
            COUNTERS.put(key, counter);
        }
        counter[1] += amount;
        return counter[1];
    }
}
