/* Stand-in for the platform's entity type: a named type under an optional parent, with a primary key and properties. */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType {

    String getName();

    IDataEntityType getParent();

    ISimpleProperty getPrimaryKey();

    DataEntityPropertyCollection getProperties();
}
