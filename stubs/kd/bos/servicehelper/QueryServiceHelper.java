/* Stand-in for the platform's query helper, over the in-memory store. */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return ORM.query(entityName, selectFields, filters);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !ORM.load(entityName, filters).isEmpty();
    }

    public static boolean exists(String entityName, Object pkValue) {
        String pkName = EntityMetadataCache.getDataEntityType(entityName).getPrimaryKey().getName();
        return exists(entityName, new QFilter(pkName, "=", pkValue).toArray());
    }
}
