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
        Map<String, Object> mtp = new HashMap<>(16);
        WaterMark mark = WaterMarkCache.loadFromCache(formPkId);
        if (mark != null) {
            mtp.put("textType", mark.getTextType());
            mtp.put("level", mark.getLevel());
            mtp.put("objectId", mark.getObjectId());
            mtp.put("picture", mark.getPicture());
            mtp.put("type", mark.getType());
            mtp.put("visible", mark.isVisible());
            mtp.put("text", mark.getText());
            mtp.put("globalAlpha", mark.getGlobalAlpha());
            mtp.put("color", mark.getColor());
            mtp.put("fontSize", mark.getFontSize());
            // These three flags use all-lowercase keys, unlike the camel-case keys above, so
            // readers of the map must match them exactly.
            mtp.put("addpreviewwatermark", mark.isAddPreviewWatermark());
            mtp.put("adddownloadwatermark", mark.isAddDownloadWatermark());
            mtp.put("addimagedownloadwatermark", mark.isAddImageDownloadWatermark());
            mtp.put("density", mark.getDensity());
        }
        return mtp;
    }
}
