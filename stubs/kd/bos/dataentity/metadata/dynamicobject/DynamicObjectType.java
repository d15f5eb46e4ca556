/* Stand-in for the platform's dynamic object type: its primary key is "id", under the alias the host gives. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType {

    private final String name;
    private final IDataEntityType parent;
    private final ISimpleProperty primaryKey;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name, IDataEntityType parent, String pkAlias) {
        this.name = name;
        this.parent = parent;
        this.primaryKey = new DynamicProperty("id", pkAlias, null);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    @Override
    public ISimpleProperty getPrimaryKey() {
        return primaryKey;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }
}
