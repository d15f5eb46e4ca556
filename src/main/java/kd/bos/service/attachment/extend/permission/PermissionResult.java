/*
 * A file permission extension's answer: whether the file may be served, and the message to give
 * when it may not.
 */
package kd.bos.service.attachment.extend.permission;

public class PermissionResult {

    private final boolean hasPermission;
    private final String msg;

    public PermissionResult(boolean hasPermission, String msg) {
        this.hasPermission = hasPermission;
        this.msg = msg;
    }

    public boolean getHasPermission() {
        return hasPermission;
    }

    public String getMsg() {
        return msg;
    }
}
