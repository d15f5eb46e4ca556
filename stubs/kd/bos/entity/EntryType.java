/* Stand-in for the platform's entry type; it hangs under its parent through an entry property. */
package kd.bos.entity;

import kd.bos.entity.property.EntryProp;

public class EntryType extends EntityType {

    public EntryType(String name, EntityType parent, String pkAlias) {
        super(name, parent, pkAlias);
        if (!(this instanceof SubEntryType)) {
            new EntryProp(this);
        }
    }
}
