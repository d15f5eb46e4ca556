/* Stand-in for the platform's attachment manager service: saves one bos_attachment_oplog row per info. */
package kd.bos.mservice.attachment;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class AttachmentManagerServiceImpl implements IAttachmentManagerService {

    private static final ObjectMapper FIELDS = new ObjectMapper().setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);

    @Override
    @SuppressWarnings("unchecked")
    public void afterDoOperation(List<AttachmentInfo> infos, AttachmentOpType opType) {
        for (AttachmentInfo info : infos) {
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject("bos_attachment_oplog");
            FIELDS.convertValue(info, Map.class).forEach((name, value) -> row.set((String) name, value));
            row.set("opType", opType.name());
            SaveServiceHelper.save(new DynamicObject[]{row});
        }
    }
}
