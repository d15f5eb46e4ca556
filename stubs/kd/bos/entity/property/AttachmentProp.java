/* Stand-in for the platform's attachment field: reference rows (fbasedataid, fbasedataid_id) kept in the table its alias names. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class AttachmentProp extends DynamicCollectionProperty {

    private final String extendName;

    public AttachmentProp(String name, String alias, IDataEntityType parent, String extendName) {
        super(name, alias, parent, new DynamicObjectType(name, parent, "FPKId"));
        this.extendName = extendName;
    }

    public String getExtendName() {
        return extendName;
    }
}
