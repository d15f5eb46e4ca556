/* Stand-in for the platform's save helper, over the in-memory store. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] objects) {
        ORM.save(objects);
        return objects;
    }

    public static void update(DynamicObject[] objects) {
        ORM.save(objects);
    }
}
