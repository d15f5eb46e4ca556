/* Stand-in for the platform's identity of a stored file. */
package kd.bos.attachment.manage;

public class AttachIdentify {

    private final AttachInfo attachInfo;

    public AttachIdentify(AttachInfo attachInfo) {
        this.attachInfo = attachInfo;
    }

    public AttachInfo getAttachInfo() {
        return attachInfo;
    }
}
