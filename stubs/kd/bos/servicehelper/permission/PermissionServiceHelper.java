/* Stand-in for the platform's permission service: answers from the grants the host made per user, entity and item. */
package kd.bos.servicehelper.permission;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionServiceHelper {

    private static final Set<String> GRANTS = ConcurrentHashMap.newKeySet();

    public static void grant(long userId, String entityNumber, String permItem) {
        GRANTS.add(userId + "/" + entityNumber + "/" + permItem);
    }

    /**
     * Only grants made through grant count in this stub, unlike the platform, which checks the
     * permissions assigned to the user.
     */
    public static boolean hasPermission(long userId, String entityNumber, String permItem) {
        return GRANTS.contains(userId + "/" + entityNumber + "/" + permItem);
    }

    public static Map<String, Boolean> checkMultiPermItemInfos(long userId, String entityNumber, Set<String> permItems) {
        Map<String, Boolean> result = new HashMap<>();
        for (String permItem : permItems) {
            result.put(permItem, hasPermission(userId, entityNumber, permItem));
        }
        return result;
    }
}
