/*
 * Moves temporary attachments to permanent storage after a bill operation succeeds, and clears a
 * form page's attachment cache entries. persistAttachments reads two JSON payloads, for attachment
 * panels and attachment fields, from the operation option. It fills in the saved bill's primary
 * key when a payload has none, saves the attachments and removes each variable. deleteAttachCache
 * finds the page's view and walks one entity's properties, recursing into sub-entries, to clear
 * the view-state keys tracking each attachment field's cached uploads.
 */
package kd.bos.service.attachment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.attachment.AttachmentFieldServiceHelper;

import org.apache.commons.collections4.CollectionUtils;

/**
 * <h3> 单据附件操作服务接口实现类。</h3>
 */
public class AttachmentOperateServiceImpl implements IAttachmentOperateService {
    /**
     * Option variable names that carry the panel and field payloads; persistAttachments removes
     * each after processing.
     */
    private static final String ATTACHMENT_PANEL = "AttachmentPanel";
    private static final String ATTACHMENT_FIELD = "AttachmentField";
    private static final Log log = LogFactory.getLog(AttachmentOperateServiceImpl.class);

    @Override
    public void persistAttachments(OperateOption option, DynamicObject[] successObjs) {
        if (option.containsVariable(ATTACHMENT_PANEL)) {
            final String attachmentPanelString = option.getVariableValue(ATTACHMENT_PANEL);
            final Map<String, Object> attachmentPanel = SerializationUtils.fromJsonString(attachmentPanelString, Map.class);
            final Map<String, Object> attachmentInfo = (Map) attachmentPanel.get("AttachmentInfo");
            Object pkId = attachmentPanel.get("PkId");
            // A blank or "0" PkId is replaced by the primary key of the first successfully saved
            // object, so successObjs must be non-empty in that case.
            if (StringUtils.isBlank(pkId) || "0".equals(pkId.toString())) {
                pkId = successObjs[0].getPkValue();
            }
            final String appId = StringUtils.isBlank(attachmentPanel.get("AppId")) ? "" : attachmentPanel.get("AppId").toString();
            final String formId = StringUtils.isBlank(attachmentPanel.get("FormId")) ? "" : attachmentPanel.get("FormId").toString();
            final String billNo = StringUtils.isBlank(attachmentPanel.get("BillNo")) ? "" : attachmentPanel.get("BillNo").toString();
            List<String> attPanelKeys = new ArrayList<>();
            // ShareAttsMsg maps a panel key to another entity id; each panel key with a non-empty
            // entity id is saved under that entity instead of formId.
            if (attachmentPanel.get("ShareAttsMsg") != null) {
                // 获取共享附件信息
                Map<String, Object> shareAttsMsg = (Map<String, Object>) attachmentPanel.get("ShareAttsMsg");
                for(Map.Entry<String, Object> entry : attachmentInfo.entrySet()){
                    String attPanelKey = entry.getKey();
                    String entityId = (String) shareAttsMsg.get(attPanelKey);
                    if (!StringUtils.isEmpty(entityId)) {
                        attPanelKeys.add(attPanelKey); // 收集处理过的共享控件的key
                        AttachmentServiceHelper.saveTempAttachments(billNo, entityId, pkId, appId, Collections.singletonMap(attPanelKey, entry.getValue()));
                    }
                }
            }
            // Keys are removed after the loop rather than inside it, because removing from
            // attachmentInfo while iterating its entry set would throw
            // ConcurrentModificationException; once removed, the formId save below does not
            // include them.
            if (attPanelKeys.size() > 0) {
                // 删除已处理过的控件key
                for (String attPanelKey : attPanelKeys) {
                    attachmentInfo.remove(attPanelKey);
                }
            }
            AttachmentServiceHelper.saveTempAttachments(billNo, formId, pkId, appId, attachmentInfo);
            // Removing the variable keeps a later call with the same option from saving the same
            // temporary attachments again.
            option.removeVariable(ATTACHMENT_PANEL);
        }
        if (option.containsVariable(ATTACHMENT_FIELD)) {
            final String attachmentFieldString = option.getVariableValue(ATTACHMENT_FIELD);
            final Map<String, Object> attachmentField = SerializationUtils.fromJsonString(attachmentFieldString, Map.class);
            Object pkId = attachmentField.get("PkId");
            if (StringUtils.isBlank(pkId) || "0".equals(pkId.toString())) {
                pkId = successObjs[0].getPkValue();
            }
            // The resolved key is written back into the payload, which is serialized again because
            // the field helper takes JSON.
            attachmentField.put("PkId", pkId);
            AttachmentFieldServiceHelper.saveTempAttachments(SerializationUtils.toJsonString(attachmentField));
            option.removeVariable(ATTACHMENT_FIELD);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void deleteAttachCache(String pageId, String entryKey) {
        try {
            IFormView view = SessionManager.getCurrent().getView(pageId);
            // A missing view for pageId, or a data entity that is not a MainEntityType, leaves the
            // cache untouched.
            if (view == null) {
                return;
            }

            IClientViewProxy proxy = view.getService(IClientViewProxy.class);
            IDataModel model = view.getService(IDataModel.class);
            IDataEntityType dataEntityType = model.getDataEntity().getDataEntityType();
            if (!(dataEntityType instanceof MainEntityType)) {
                return;
            }

            MainEntityType mainEntityType = (MainEntityType)dataEntityType;
            Map<String, EntityType> allEntities = mainEntityType.getAllEntities();
            // entryKey names an entity in getAllEntities; an unknown key yields null, and the
            // resulting exception is logged and swallowed by the catch below, like any other
            // failure here.
            EntityType entityType = allEntities.get(entryKey);
            DataEntityPropertyCollection properties = entityType.getProperties();

            clearAttachmentPropCache(proxy, properties);
        } catch (Exception e) {
            log.error(e);
        }
    }

    private void clearAttachmentPropCache(final IClientViewProxy proxy, final DataEntityPropertyCollection properties) {
        if (CollectionUtils.isEmpty(properties)) {
            return;
        }

        for (IDataEntityProperty property : properties) {
            if (property instanceof SubEntryProp) {
                // Sub-entry properties are searched recursively, so attachment fields nested at
                // any depth are cleared too.
                clearAttachmentPropCache(proxy, ((SubEntryProp) property).getDynamicCollectionItemPropertyType().getProperties());
                continue;
            }
            if (!(property instanceof AttachmentProp)) {
                continue;
            }
            String fieldKey = property.getName();
            // View state under "attach_" plus the field key, for example "attach_myfield", holds a
            // JSON set of cache keys for that field's uploads.
            Object cacheKeySetJson = proxy.getViewState("attach_" + fieldKey);
            if (StringUtils.isBlank(cacheKeySetJson)) {
                continue;
            }
            Set<String> cacheKeySet = SerializationUtils.fromJsonString((String)cacheKeySetJson, Set.class);
            // Each listed cache key is posted back as null, and then the index key itself, so no
            // stale key set is left pointing at cleared entries.
            for (String cacheKey : cacheKeySet) {
                proxy.postBack(cacheKey, null);
            }
            proxy.postBack("attach_" + fieldKey, null);
        }
    }
}
