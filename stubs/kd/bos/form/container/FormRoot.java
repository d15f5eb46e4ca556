/* Stand-in for the platform's form root control. */
package kd.bos.form.container;

public class FormRoot extends Container {

    public FormRoot(String key) {
        super(key);
    }
}
