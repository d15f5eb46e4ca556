/* Stand-in for the platform's sub-entry type; it hangs under its entry through a SubEntryProp. */
package kd.bos.entity;

import kd.bos.entity.property.SubEntryProp;

public class SubEntryType extends EntryType {

    public SubEntryType(String name, EntryType parent, String pkAlias) {
        super(name, parent, pkAlias);
        new SubEntryProp(this);
    }
}
