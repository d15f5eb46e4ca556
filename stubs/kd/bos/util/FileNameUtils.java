/* Stand-in for the platform's storage path builder: joins the non-blank parts with "/". */
package kd.bos.util;

import java.util.Arrays;
import java.util.stream.Collectors;

import kd.bos.dataentity.utils.StringUtils;

/**
 * Attachment and image paths come out identical here, with parts kept in argument order.
 */
public class FileNameUtils {

    public static String getAttachmentFileName(String tenantId, String accountId, String appId, String entityNumber,
            String uid, String fileName) {
        return join(tenantId, accountId, appId, entityNumber, uid, fileName);
    }

    public static String getImageFileName(String tenantId, String accountId, String appId, String entityNumber,
            String uid, String fileName) {
        return join(tenantId, accountId, appId, entityNumber, uid, fileName);
    }

    private static String join(String... parts) {
        return Arrays.stream(parts).filter(StringUtils::isNotBlank).collect(Collectors.joining("/"));
    }
}
