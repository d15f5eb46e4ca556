/*
 * Exposes the form watermark cache through IWaterMarkProxy. The first two methods pass straight
 * through to WaterMarkCache, while getAttachmentWaterMark reads the cached watermark for a form
 * and copies its settings into a flat map keyed by fixed names.
 */
package kd.bos.mservice.svc.watermark;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.watermark.WaterMark;
import kd.bos.form.watermark.WaterMarkCache;

/**
 * Implementation of {@link IWaterMarkProxy}.
 *
 */
public class WaterMarkProxyImpl implements IWaterMarkProxy {
    @Override
    public WaterMark setWaterMarkText(WaterMark watermark) {
        return WaterMarkCache.setWaterMarkText(watermark);
    }

    @Override
    public WaterMark loadFromCache(String formPkId) {
        return WaterMarkCache.loadFromCache(formPkId);
    }

    @Override
    public Map<String, Object> getAttachmentWaterMark(String formPkId) {
        // Returns an empty map, never null, when nothing is cached for formPkId, so callers see
        // either all fourteen keys or none.
        Map<String, Object> waterMarkSettings = new HashMap<>(16);
        WaterMark mark = WaterMarkCache.loadFromCache(formPkId);
        if (mark != null) {
            waterMarkSettings.put("textType", mark.getTextType());
            waterMarkSettings.put("level", mark.getLevel());
            waterMarkSettings.put("objectId", mark.getObjectId());
            waterMarkSettings.put("picture", mark.getPicture());
            waterMarkSettings.put("type", mark.getType());
            waterMarkSettings.put("visible", mark.isVisible());
            waterMarkSettings.put("text", mark.getText());
            waterMarkSettings.put("globalAlpha", mark.getGlobalAlpha());
            waterMarkSettings.put("color", mark.getColor());
            waterMarkSettings.put("fontSize", mark.getFontSize());
            // These three flags use all-lowercase keys, unlike the camel-case keys above, so
            // readers of the map must match them exactly.
            waterMarkSettings.put("addpreviewwatermark", mark.isAddPreviewWatermark());
            waterMarkSettings.put("adddownloadwatermark", mark.isAddDownloadWatermark());
            waterMarkSettings.put("addimagedownloadwatermark", mark.isAddImageDownloadWatermark());
            waterMarkSettings.put("density", mark.getDensity());
        }
        return waterMarkSettings;
    }
}
