package kd.tsc.tsirm.business.domain.stdrsm.sendmessage.service;

import java.io.Serializable;
import java.util.Map;

import kd.bos.form.IFormView;

/**
 * 候选人发送消息：可序列化以便在发送页面的请求之间保留。
 */
public interface ISendMessage extends Serializable {

    /**
     * 消息模板页面的初始化参数。
     */
    Map<String, Object> setParam(IFormView view);

    /**
     * 发送：发送页面缓存发送人数（totalNum），招聘进行中的人数与明细（inProcessNum、inProcessMsgTitle、inProcessMsgDetail），
     * 模板页面缓存 1 分钟内发送过的候选人（sendRecently）；发送成功时为 true。
     */
    boolean send(IFormView view);
}
