/* Stand-in for the platform's enum AttachmentType, with the constant used here. */
package kd.bos.mservice.attachment;

public enum AttachmentType {
    image
}
