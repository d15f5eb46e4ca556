/* Stand-in for the platform's file permission checks, answered from the host's grants to the current user. */
package kd.bos.web.actions.utils;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class FilePremissionUtil {

    public static boolean hasEntityPermission(List<Map<String, Object>> entityInfos) {
        long userId = RequestContext.get().getCurrUserId();
        return entityInfos.stream().allMatch(info -> PermissionServiceHelper.hasPermission(userId,
                String.valueOf(info.get("entityNum")), String.valueOf(info.get("permItem"))));
    }

    /** A blank answer when the current user may download images of the entity, else the reason. */
    public static String checkImagePermission(String entityNumber) {
        long userId = RequestContext.get().getCurrUserId();
        return PermissionServiceHelper.hasPermission(userId, entityNumber, "2NJ5XVVCMBCL") ? ""
                : "No image download permission on " + entityNumber + ".";
    }
}
