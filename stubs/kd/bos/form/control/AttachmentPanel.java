/* Stand-in for the platform's attachment panel: a control with its allowed extensions (comma-separated, blank: any). */
package kd.bos.form.control;

public class AttachmentPanel extends Control {

    private final String extendName;

    public AttachmentPanel(String key, String extendName) {
        super(key);
        this.extendName = extendName;
    }

    public String getExtendName() {
        return extendName;
    }
}
