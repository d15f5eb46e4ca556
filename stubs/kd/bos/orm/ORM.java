/* Stand-in for the platform's ORM: one in-memory store per entity, written and read by the service helpers. */
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;

public class ORM {

    /**
     * Objects are kept only in this static in-memory map, by entity name and then by pk string,
     * unlike the platform ORM, which reads and writes the database; nothing stored here outlives
     * the JVM.
     */
    private static final Map<String, Map<String, DynamicObject>> STORE = new ConcurrentHashMap<>();

    public static ORM create() {
        return new ORM();
    }

    public IDataEntityType getDataEntityType(String name) {
        return EntityMetadataCache.getDataEntityType(name);
    }

    /**
     * Stores a copy of each object. A blank pk, and a blank entry-row pk, gets a new id, and each
     * attachment field's references are written to its table.
     */
    public static void save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            saveRow(object);
            STORE.computeIfAbsent(object.getDataEntityType().getName(), k -> new LinkedHashMap<>())
                    .put(String.valueOf(object.getPkValue()), object.copy());
        }
    }

    private static void saveRow(DynamicObject row) {
        Object pk = row.getPkValue();
        if (pk == null || "".equals(pk.toString()) || "0".equals(pk.toString())) {
            row.set("id", DB.genLongId(row.getDataEntityType().getName()));
        }
        for (IDataEntityProperty property : row.getDataEntityType().getProperties()) {
            if (property instanceof EntryProp) {
                row.getDynamicObjectCollection(property.getName()).forEach(ORM::saveRow);
            } else if (property instanceof AttachmentProp) {
                String table = ((AttachmentProp) property).getAlias();
                String pkAlias = row.getDataEntityType().getPrimaryKey().getAlias();
                DB.execute("CREATE TABLE IF NOT EXISTS " + table + " (" + pkAlias + " VARCHAR(64), FBasedataId BIGINT)");
                DB.execute("DELETE FROM " + table + " WHERE " + pkAlias + " = ?", String.valueOf(row.getPkValue()));
                for (DynamicObject reference : row.getDynamicObjectCollection(property.getName())) {
                    DB.execute("INSERT INTO " + table + " (" + pkAlias + ", FBasedataId) VALUES (?, ?)",
                            String.valueOf(row.getPkValue()), reference.getLong("fbasedataid_id"));
                }
            }
        }
    }

    /** Copies of the stored objects that have a row matching every filter. */
    public static List<DynamicObject> load(String entityName, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        for (DynamicObject object : STORE.getOrDefault(entityName, Collections.emptyMap()).values()) {
            if (!matchingRows(type, object, Collections.emptyList(), filters).isEmpty()) {
                result.add(object.copy());
            }
        }
        return result;
    }

    /** One flat row per matching bill, entry row or sub-entry row, holding the selected names. */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        List<String> names = new ArrayList<>();
        for (String name : selectFields.split(",")) {
            names.add(name.trim());
        }
        DynamicObjectCollection result = new DynamicObjectCollection(type);
        for (DynamicObject object : STORE.getOrDefault(entityName, Collections.emptyMap()).values()) {
            for (List<DynamicObject> chain : matchingRows(type, object, names, filters)) {
                DynamicObject row = result.addNew();
                names.forEach(name -> row.set(name, value(chain, name)));
            }
        }
        return result;
    }

    /**
     * The object's rows down to the deepest entity that a name reaches, each as the chain of
     * objects from the bill down to it, that match every filter.
     */
    private static List<List<DynamicObject>> matchingRows(MainEntityType type, DynamicObject object,
            Collection<String> selectNames, QFilter[] filters) {
        List<String> names = new ArrayList<>(selectNames);
        for (QFilter filter : filters) {
            names.addAll(filter.getProperties());
        }
        List<EntityType> path = new ArrayList<>();
        for (String name : names) {
            List<EntityType> entityPath = new ArrayList<>();
            String[] parts = name.split("\\.");
            IDataEntityType entity = parts.length > 1 ? type.getAllEntities().get(parts[parts.length - 2]) : null;
            for (; entity != null && entity.getParent() != null; entity = entity.getParent()) {
                entityPath.add(0, (EntityType) entity);
            }
            if (entityPath.size() > path.size()) {
                path = entityPath;
            }
        }
        List<List<DynamicObject>> chains = Collections.singletonList(Collections.singletonList(object));
        for (EntityType entity : path) {
            List<List<DynamicObject>> next = new ArrayList<>();
            for (List<DynamicObject> chain : chains) {
                for (DynamicObject row : chain.get(chain.size() - 1).getDynamicObjectCollection(entity.getName())) {
                    List<DynamicObject> longer = new ArrayList<>(chain);
                    longer.add(row);
                    next.add(longer);
                }
            }
            chains = next;
        }
        List<List<DynamicObject>> matching = new ArrayList<>();
        for (List<DynamicObject> chain : chains) {
            boolean matches = true;
            for (QFilter filter : filters) {
                matches &= filter.test(name -> value(chain, name));
            }
            if (matches) {
                matching.add(chain);
            }
        }
        return matching;
    }

    private static Object value(List<DynamicObject> chain, String name) {
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return chain.get(0).get(name);
        }
        String prefix = name.substring(0, dot);
        String entityName = prefix.substring(prefix.lastIndexOf('.') + 1);
        for (DynamicObject row : chain) {
            if (row.getDataEntityType().getName().equalsIgnoreCase(entityName)) {
                return row.get(name.substring(dot + 1));
            }
        }
        return null;
    }
}
