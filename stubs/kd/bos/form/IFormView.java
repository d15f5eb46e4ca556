/* Stand-in for the platform's form view: it hands out its services by type. */
package kd.bos.form;

public interface IFormView {

    <T> T getService(Class<T> type);
}
