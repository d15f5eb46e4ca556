/*
 * Gives the file permission extension registered through java.util.ServiceLoader, or, when none
 * is registered, a default one that grants every request.
 */
package kd.bos.service.attachment.extend.permission;

import java.util.Iterator;
import java.util.ServiceLoader;

public class FilePermissionExtensionFactory {

    private static final IFilePermissionExtension DEFAULT_EXTENSION = param -> new PermissionResult(true, "");

    public static IFilePermissionExtension getFilePermissionExtension() {
        Iterator<IFilePermissionExtension> extensions = ServiceLoader.load(IFilePermissionExtension.class).iterator();
        return extensions.hasNext() ? extensions.next() : DEFAULT_EXTENSION;
    }
}
