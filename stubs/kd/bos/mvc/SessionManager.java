/* Stand-in for the platform's session: the views the host opened, each with its bill and view state. */
package kd.bos.mvc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;

public class SessionManager {

    private static final SessionManager CURRENT = new SessionManager();

    private final Map<String, IFormView> views = new ConcurrentHashMap<>();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    public IFormView getView(String pageId) {
        return views.get(pageId);
    }

    public IFormView openView(String pageId, DynamicObject dataEntity) {
        View view = new View(dataEntity);
        views.put(pageId, view);
        return view;
    }

    private static class View implements IFormView, IDataModel, IClientViewProxy {

        private final DynamicObject dataEntity;
        private final Map<String, Object> viewState = new ConcurrentHashMap<>();

        View(DynamicObject dataEntity) {
            this.dataEntity = dataEntity;
        }

        /**
         * In this stub, getService casts the view itself to the requested type, unlike the
         * platform, where the model and client proxy are separate service objects.
         */
        @Override
        public <T> T getService(Class<T> type) {
            return type.cast(this);
        }

        @Override
        public DynamicObject getDataEntity() {
            return dataEntity;
        }

        @Override
        public Object getViewState(String key) {
            return viewState.get(key);
        }

        @Override
        public void postBack(String key, Object value) {
            if (value == null) {
                viewState.remove(key);
            } else {
                viewState.put(key, value);
            }
        }
    }
}
