/*
 * Operation service that removes a bill's images after an operation succeeds.
 * ImageOperateServiceImpl implements it.
 */
package kd.bos.service.image;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * 图片操作服务接口
 */
public interface IImageOperateService {

    void removeImage(OperateOption option, DynamicObject[] successObjs);
}
