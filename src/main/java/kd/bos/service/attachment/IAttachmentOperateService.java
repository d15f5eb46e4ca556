/*
 * Operation service for bill attachments, called by the operation pipeline after an operation
 * succeeds and by the form service for a page's upload cache. AttachmentOperateServiceImpl
 * implements it.
 */
package kd.bos.service.attachment;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * <h3> 单据附件操作服务接口。</h3>
 */
public interface IAttachmentOperateService {

    void persistAttachments(OperateOption option, DynamicObject[] successObjs);

    void deleteAttachCache(String pageId, String entryKey);
}
