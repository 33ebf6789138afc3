/*
 * Singleton that holds the position lookup used when sending messages.
 */
package kd.tsc.tsirm.business.domain.stdrsm.sendmessage.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 发送消息用到的查询。
 */
public class SendMsgServiceHelper {

    private static final SendMsgServiceHelper INSTANCE = new SendMsgServiceHelper();

    public static SendMsgServiceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 按 id 取职位，没有时为 null。
     */
    public DynamicObject queryPositionById(Long positionId) {
        // A null id returns null without querying, so callers may pass an unset position field.
        return positionId == null ? null : new HRBaseServiceHelper("tsirm_position").queryOne(positionId);
    }
}
