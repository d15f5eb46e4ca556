/* Stand-in for the platform's stored file information. */
package kd.bos.attachment.manage;

public class AttachInfo {

    private final String name;

    public AttachInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
