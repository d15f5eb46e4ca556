/* Stand-in for the platform's image manager: the name recorded for a stored path in bos_svc_attachment. */
package kd.bos.attachment.manage;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ImageManageService {

    public AttachIdentify getAttachIdentify(String path) {
        Map<Object, DynamicObject> records = BusinessDataServiceHelper.loadFromCache("bos_svc_attachment", "id,name",
                new QFilter("path", "=", path).toArray());
        if (records.isEmpty()) {
            return null;
        }
        return new AttachIdentify(new AttachInfo(records.values().iterator().next().getString("name")));
    }
}
