/* Stand-in for the platform's sub-entry property: the rows of a sub-entry under its entry row. */
package kd.bos.entity.property;

import kd.bos.entity.SubEntryType;

public class SubEntryProp extends EntryProp {

    public SubEntryProp(SubEntryType subEntryType) {
        super(subEntryType);
    }
}
