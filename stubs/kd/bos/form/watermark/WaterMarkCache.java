/* Stand-in for the platform's watermark cache: watermarks by form id. */
package kd.bos.form.watermark;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WaterMarkCache {

    private static final Map<String, WaterMark> CACHE = new ConcurrentHashMap<>();

    public static WaterMark setWaterMarkText(WaterMark waterMark) {
        CACHE.put(waterMark.getObjectId(), waterMark);
        return waterMark;
    }

    public static WaterMark loadFromCache(String formId) {
        return CACHE.get(formId);
    }
}
