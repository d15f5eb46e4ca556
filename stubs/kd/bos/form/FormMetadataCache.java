/* Stand-in for the platform's form metadata cache: the form roots the host registered. */
package kd.bos.form;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;

public class FormMetadataCache {

    private static final Map<String, FormRoot> FORMS = new ConcurrentHashMap<>();

    public static void put(String formNumber, FormRoot root) {
        FORMS.put(formNumber, root);
    }

    public static Control getRootControl(String formNumber) {
        FormRoot root = formNumber == null ? null : FORMS.get(formNumber);
        if (root == null) {
            throw new IllegalArgumentException("Unknown form: " + formNumber);
        }
        return root;
    }
}
