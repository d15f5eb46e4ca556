/* Stand-in for the platform's bill type: its app, and every field and entity of the bill by name. */
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends EntityType {

    private final String appId;
    private final String bizAppNumber;

    public MainEntityType(String name, String pkAlias, String appId, String bizAppNumber) {
        super(name, null, pkAlias);
        this.appId = appId;
        this.bizAppNumber = bizAppNumber;
    }

    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new HashMap<>();
        Map<String, EntityType> entities = getAllEntities();
        for (EntityType entity : entities.values()) {
            for (IDataEntityProperty property : entity.getProperties()) {
                if (!(property instanceof EntryProp)) {
                    fields.put(property.getName(), property);
                }
            }
        }
        return fields;
    }

    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> entities = new HashMap<>();
        addEntities(this, entities);
        return entities;
    }

    private static void addEntities(DynamicObjectType type, Map<String, EntityType> entities) {
        entities.put(type.getName(), (EntityType) type);
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                addEntities(((EntryProp) property).getDynamicCollectionItemPropertyType(), entities);
            }
        }
    }

    public String getAppId() {
        return appId;
    }

    public String getBizAppNumber() {
        return bizAppNumber;
    }
}
