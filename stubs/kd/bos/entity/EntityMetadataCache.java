/* Stand-in for the platform's metadata cache: the bill types the host registered, and the platform's own entities. */
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    static {
        for (String name : new String[]{"bos_attachment", "bd_attachment", "bos_svc_attachment", "bos_attachment_oplog"}) {
            put(new MainEntityType(name, "FId", "bos", "bos"));
        }
    }

    public static void put(MainEntityType type) {
        TYPES.put(type.getName(), type);
    }

    public static MainEntityType getDataEntityType(String name) {
        MainEntityType type = name == null ? null : TYPES.get(name);
        if (type == null) {
            throw new IllegalArgumentException("Unknown entity: " + name);
        }
        return type;
    }
}
