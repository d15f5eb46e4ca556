/* Stand-in for the platform's plain field: a name and alias; it adds itself to the type that holds it. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;

public class DynamicProperty implements ISimpleProperty {

    private final String name;
    private final String alias;
    private final IDataEntityType parent;

    public DynamicProperty(String name, String alias, IDataEntityType parent) {
        this.name = name;
        this.alias = alias;
        this.parent = parent;
        if (parent != null) {
            parent.getProperties().add(this);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }
}
