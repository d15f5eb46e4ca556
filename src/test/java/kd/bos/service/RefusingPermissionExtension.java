/*
 * A file permission extension registered through ServiceLoader for the tests: it refuses while a
 * test has switched it on, and grants otherwise.
 */
package kd.bos.service;

import kd.bos.service.attachment.extend.permission.FilePermissionParam;
import kd.bos.service.attachment.extend.permission.IFilePermissionExtension;
import kd.bos.service.attachment.extend.permission.PermissionResult;

public class RefusingPermissionExtension implements IFilePermissionExtension {

    public static volatile boolean refusing;

    @Override
    public PermissionResult checkPermission(FilePermissionParam param) {
        return refusing ? new PermissionResult(false, "refused by extension: " + param.getPath())
                : new PermissionResult(true, "");
    }
}
