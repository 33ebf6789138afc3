/*
 * Sends candidate messages for one scene fixed at construction. setParam gives the template page
 * its placeholders. send reads the recipients cached as JSON on the recipient page, drops those
 * already in the position's process (invite scene only) and those sent within the last minute,
 * builds the receiver list for the template page and invokes its sendmessage operation. A
 * successful send marks each sent candidate in the distributed cache for 60 seconds, and the next
 * call's recent check reads those marks.
 */
package kd.tsc.tsirm.business.domain.stdrsm.sendmessage.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.sendmessage.pojo.Recipient;
import kd.tsc.tsirm.common.enums.stdrsm.MsgSceneEnum;

/**
 * 候选人发送消息：收件人为候选人（通知、邀约、邀请投递）或分享收件人（分享）；
 * 邀请投递时已在该职位招聘流程中的候选人不发送，1 分钟内已发送过的候选人不重复发送；分享时为每位候选人生成 7 天有效的分享链接，随分享备注发给每位分享收件人。
 */
public class StdRsmSendMessage implements ISendMessage {

    private static final long serialVersionUID = 1L;

    private static final String PROJECT = "tsc-tsirm-business";

    /**
     * Decides the placeholders, whether the in-process filter runs, the shape of each receiver and
     * the cache-key prefix.
     */
    private final MsgSceneEnum msgScene;

    public StdRsmSendMessage(MsgSceneEnum msgScene) {
        this.msgScene = msgScene;
    }

    @Override
    public Map<String, Object> setParam(IFormView view) {
        Map<String, Object> params = new HashMap<>(4);
        params.put("msgscene", msgScene.getValue());
        if (msgScene == MsgSceneEnum.INVITE_DELIVERY) {
            params.put("positionname", ResManager.loadKDString("{职位名称}", "StdRsmSendMessage_0", PROJECT));
        } else if (msgScene == MsgSceneEnum.SHARE) {
            params.put("receivername", ResManager.loadKDString("{分享收件人姓名}", "StdRsmSendMessage_1", PROJECT));
        }
        return params;
    }

    @Override
    public boolean send(IFormView view) {
        // Both child pages are found through page ids that the send page stored in its own cache.
        // The recipient page holds the recipients JSON, the position id and the share-user field.
        IFormView recipientView = view.getView(view.getPageCache().get("tsirm_recipients"));
        IFormView msgTplView = view.getView(view.getPageCache().get("cfgmsgintegrate_pageid"));
        List<Recipient> recipients = JSON.parseArray(recipientView.getPageCache().get("recipients"), Recipient.class);
        view.getPageCache().put("totalNum", String.valueOf(recipients.size()));
        List<Recipient> toSend = new ArrayList<>(recipients);
        if (msgScene == MsgSceneEnum.INVITE_DELIVERY) {
            // removeAll works here because inProcess returns the same Recipient objects taken from
            // recipients, and Recipient uses reference equality.
            toSend.removeAll(inProcess(view, recipients, (Long) recipientView.getModel().getValue("positionid")));
        }
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
        // A candidate counts as recently sent while its scene-and-id key is still in the cache,
        // which holds the key for 60 seconds after a successful send.
        List<Recipient> sentRecently = toSend.stream().filter(r -> cache.get(sentKey(r)) != null).collect(Collectors.toList());
        toSend.removeAll(sentRecently);
        // Written even when empty, so a list left from an earlier send is replaced.
        msgTplView.getPageCache().put("sendRecently",
                sentRecently.stream().map(r -> String.valueOf(r.getId())).collect(Collectors.joining(",")));
        // When nothing is left to send, the method reports success without invoking the template
        // operation.
        if (toSend.isEmpty()) {
            return true;
        }
        List<Map<String, Object>> receivers = new ArrayList<>();
        if (msgScene == MsgSceneEnum.SHARE) {
            List<String> links = new ArrayList<>();
            for (Recipient recipient : toSend) {
                // Each candidate gets its own random 32-character token. The cache maps the token
                // to the candidate id and creation time for 604800 seconds (7 * 24 * 3600).
                String token = UUID.randomUUID().toString().replace("-", "");
                Map<String, Object> share = new HashMap<>(2);
                share.put("id", recipient.getId());
                share.put("initiatetime", System.currentTimeMillis());
                cache.put("sharecanditate_" + token, JSON.toJSONString(share), 7 * 24 * 3600);
                links.add(UrlService.getDomainContextUrl() + "/index.html?formId=tsirm_simplestdrsm&id=" + token);
            }
            Object note = msgTplView.getFormShowParameter().getCustomParam("sharemark");
            // In the share scene the receivers are the users picked in the multi-basedata field,
            // not the candidates. Each receiver gets all links joined by spaces, and a missing
            // note becomes an empty string because Map.of rejects null values.
            for (Object user : (DynamicObjectCollection) recipientView.getModel().getValue("mulbasedatafield")) {
                receivers.add(Map.of("appfilename", ((DynamicObject) user).getDynamicObject("fbasedataid").getString("name"),
                        "content", note == null ? "" : note, "url", String.join(" ", links)));
            }
        } else {
            toSend.forEach(r -> receivers.add(Map.of("appfilename", r.getName())));
        }
        msgTplView.getFormShowParameter().setCustomParam("receiver_list", receivers);
        OperationResult result = msgTplView.invokeOperation("sendmessage");
        if (result.isSuccess()) {
            // Only a successful operation marks candidates as sent, so after a failed send the
            // same candidates can be sent again at once.
            toSend.forEach(r -> cache.put(sentKey(r), "1", 60));
        }
        return result.isSuccess();
    }

    /**
     * 已在该职位招聘流程中的候选人；有时在发送页面缓存人数与明细。
     */
    private List<Recipient> inProcess(IFormView view, List<Recipient> recipients, Long positionId) {
        List<Long> ids = recipients.stream().map(Recipient::getId).collect(Collectors.toList());
        List<Long> inProcessIds = new ArrayList<>();
        // A candidate is in process when it has an application file for the same position with
        // filestatus A; several such files still count that candidate once, because the filter
        // below only checks membership.
        QFilter filter = new QFilter("stdrsm", "in", ids).and(new QFilter("position", "=", positionId))
                .and(new QFilter("filestatus", "=", "A"));
        for (DynamicObject appFile : new HRBaseServiceHelper("tsirm_appfilemdl").queryOriginalArray("stdrsm", new QFilter[] {filter})) {
            inProcessIds.add(appFile.getLong("stdrsm"));
        }
        List<Recipient> inProcess = recipients.stream().filter(r -> inProcessIds.contains(r.getId())).collect(Collectors.toList());
        if (!inProcess.isEmpty()) {
            Map<Object, DynamicObject> stdRsms = new HashMap<>();
            for (DynamicObject stdRsm : new HRBaseServiceHelper("tsirm_stdrsm").queryOriginalArray("id,fullname,number",
                    new QFilter[] {new QFilter("id", "in", inProcessIds)})) {
                stdRsms.put(stdRsm.getLong("id"), stdRsm);
            }
            view.getPageCache().put("inProcessNum", String.valueOf(inProcess.size()));
            view.getPageCache().put("inProcessMsgTitle", ResManager.loadKDString("招聘进行中", "StdRsmSendMessage_2", PROJECT));
            // The detail shows each in-process candidate as fullname(number), joined with 、 and
            // ended with 。; for example, two candidates give A(1)、B(2)。
            view.getPageCache().put("inProcessMsgDetail", inProcess.stream().map(r -> stdRsms.get(r.getId()))
                    .map(s -> s.getString("fullname") + "(" + s.getString("number") + ")").collect(Collectors.joining("、")) + "。");
        }
        return inProcess;
    }

    private String sentKey(Recipient recipient) {
        // The key combines the scene value and the candidate id, so the same candidate can receive
        // a message from a different scene within the same minute.
        return "tsirm_sendmsg_" + msgScene.getValue() + "_" + recipient.getId();
    }
}
