/*
 * Extension point for a last file permission check before a file is served. An implementation
 * is registered through java.util.ServiceLoader.
 */
package kd.bos.service.attachment.extend.permission;

public interface IFilePermissionExtension {

    PermissionResult checkPermission(FilePermissionParam param);
}
