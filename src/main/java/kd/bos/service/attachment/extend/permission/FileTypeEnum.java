/*
 * The kind of file a permission extension is asked about.
 */
package kd.bos.service.attachment.extend.permission;

public enum FileTypeEnum {
    ATTACHMENT
}
