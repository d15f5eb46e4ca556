/* Stand-in for the platform's enum AttachmentOpType, with the constant used here. */
package kd.bos.mservice.attachment;

public enum AttachmentOpType {
    Remove
}
