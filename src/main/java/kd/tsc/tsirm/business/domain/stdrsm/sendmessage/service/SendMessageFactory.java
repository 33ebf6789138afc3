/*
 * Returns a StdRsmSendMessage for every scene; the scene only changes behavior inside that class.
 */
package kd.tsc.tsirm.business.domain.stdrsm.sendmessage.service;

import kd.tsc.tsirm.common.enums.stdrsm.MsgSceneEnum;

/**
 * 按发送场景创建发送类。
 */
public class SendMessageFactory {

    public static ISendMessage createMsgScene(MsgSceneEnum msgSceneEnum) {
        return new StdRsmSendMessage(msgSceneEnum);
    }
}
