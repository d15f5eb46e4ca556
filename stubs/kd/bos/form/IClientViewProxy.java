/* Stand-in for the platform's client view proxy: a view-state map; posting back null removes a key. */
package kd.bos.form;

public interface IClientViewProxy {

    Object getViewState(String key);

    void postBack(String key, Object value);
}
