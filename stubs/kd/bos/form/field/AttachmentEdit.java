/* Stand-in for the platform's attachment field editor, bound to the field of the same key. */
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class AttachmentEdit extends Control {

    public AttachmentEdit(String key) {
        super(key);
    }

    public String getFieldKey() {
        return getKey();
    }
}
