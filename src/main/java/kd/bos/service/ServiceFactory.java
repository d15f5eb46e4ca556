/*
 * Creates the services that the platform and this project look up by name: the operation
 * services and watermark proxy of this project, and the platform's attachment manager service.
 * Each call creates a new instance of the class registered under the name.
 */
package kd.bos.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.mservice.svc.watermark.WaterMarkProxyImpl;
import kd.bos.service.attachment.AttachmentOperateServiceImpl;
import kd.bos.service.image.ImageOperateServiceImpl;

public class ServiceFactory {

    private static final Map<String, String> SERVICES = new HashMap<>();

    static {
        SERVICES.put("IAttachmentOperateService", AttachmentOperateServiceImpl.class.getName());
        SERVICES.put("IImageOperateService", ImageOperateServiceImpl.class.getName());
        SERVICES.put("IWaterMarkProxy", WaterMarkProxyImpl.class.getName());
        SERVICES.put("IAttachmentManagerService", "kd.bos.mservice.attachment.AttachmentManagerServiceImpl");
    }

    public static Object getService(String serviceName) {
        String className = SERVICES.get(serviceName);
        if (className == null) {
            throw new IllegalArgumentException("No service registered under " + serviceName);
        }
        try {
            return Class.forName(className).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create service " + serviceName, e);
        }
    }
}
