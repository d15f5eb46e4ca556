/*
 * Stand-in for the platform's attachment field helper: the payload lists, per field key under
 * "AttachmentInfo", the files by their "uid"; their bd_attachment rows are no longer temporary.
 */
package kd.bos.servicehelper.attachment;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class AttachmentFieldServiceHelper {

    @SuppressWarnings("unchecked")
    public static void saveTempAttachments(String json) {
        Map<String, Object> payload = SerializationUtils.fromJsonString(json, Map.class);
        Map<String, List<Map<String, Object>>> info = (Map<String, List<Map<String, Object>>>) payload.get("AttachmentInfo");
        for (List<Map<String, Object>> files : info.values()) {
            for (Map<String, Object> file : files) {
                DynamicObject[] rows = BusinessDataServiceHelper.load("bd_attachment", "id,tempfile",
                        new QFilter("uid", "=", file.get("uid")).toArray());
                for (DynamicObject row : rows) {
                    row.set("tempfile", "0");
                }
                SaveServiceHelper.save(rows);
            }
        }
    }
}
