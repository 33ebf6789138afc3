/*
 * Wraps the appfile tasks that a cancel-interview check found cancellable. The result flag is
 * worked out from this list each time rather than stored, so the list must not be null.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 取消面试校验结果：可取消的投递任务。
 */
public class CancelIntvResultEntity {

    private final List<DynamicObject> dynamicObjectList;

    public CancelIntvResultEntity(List<DynamicObject> dynamicObjectList) {
        this.dynamicObjectList = dynamicObjectList;
    }

    /**
     * 有可取消的投递任务时为 true。
     */
    public Boolean getResult() {
        return !dynamicObjectList.isEmpty();
    }

    public List<DynamicObject> getDynamicObjectList() {
        return dynamicObjectList;
    }
}
