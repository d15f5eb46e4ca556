/*
 * Service interface through which forms store and read their watermark settings. The platform
 * looks it up by name through ServiceFactory; WaterMarkProxyImpl implements it.
 */
package kd.bos.mservice.svc.watermark;

import java.util.Map;

import kd.bos.form.watermark.WaterMark;

public interface IWaterMarkProxy {

    WaterMark setWaterMarkText(WaterMark watermark);

    WaterMark loadFromCache(String formPkId);

    Map<String, Object> getAttachmentWaterMark(String formPkId);
}
