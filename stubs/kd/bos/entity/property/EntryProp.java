/* Stand-in for the platform's entry property: the rows of an entry under its parent. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.entity.EntryType;

public class EntryProp extends DynamicCollectionProperty {

    public EntryProp(EntryType entryType) {
        super(entryType.getName(), null, entryType.getParent(), entryType);
    }
}
