/* Stand-in for the platform's entity type, kept in the default database route. */
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityType extends DynamicObjectType {

    public EntityType(String name, IDataEntityType parent, String pkAlias) {
        super(name, parent, pkAlias);
    }

    public String getDBRouteKey() {
        return "sys";
    }
}
