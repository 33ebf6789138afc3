/*
 * Feeds the invite page and sends the invite email. setDataModel fills the page from a resume, and
 * initOpenMsgTempFormParams builds the parameters the message-template page opens with.
 * submitAndSendEmail later reads the link back from that page's custom parameter rsmupdateurl and
 * the subject from its field emailtheme. The template page must therefore be open, with its page
 * id cached under temp_pageid.
 */
package kd.tsc.tsirm.business.domain.rsm.rsmupdate.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;

/**
 * 邀请候选人更新简历：页面数据、消息模板参数与邀请邮件的发送。
 */
public class RsmInviteUpdateService {

    private static final String PROJECT = "tsc-tsirm-business";

    /**
     * 页面显示简历的姓名、手机与邮箱。
     */
    public static void setDataModel(IFormView view, DynamicObject rsm) {
        view.getModel().setValue("rsmid", rsm.getLong("id"));
        view.getModel().setValue("fullname", rsm.getString("fullname"));
        view.getModel().setValue("phone", rsm.getString("phone"));
        view.getModel().setValue("email", rsm.getString("email"));
        // Clearing the changed flag keeps these programmatic values from triggering the discard
        // prompt on close.
        view.getModel().setDataChanged(false);
    }

    /**
     * 消息模板页面的参数：收件人（姓名、邮箱）与更新链接。
     */
    public static Map<String, Object> initOpenMsgTempFormParams(DynamicObject rsm, String linkUrl) {
        Map<String, Object> params = new HashMap<>(4);
        // There is a single receiver entry, and a null email becomes the text "null" through
        // String.valueOf.
        params.put("receiver_list", List.of(Map.of("appfilename", rsm.getString("fullname"), "email", String.valueOf(rsm.get("email")))));
        params.put("rsmupdateurl", linkUrl);
        return params;
    }

    /**
     * 以模板页面的邮件主题发送带更新链接的邀请邮件给简历的邮箱，然后告知已发送（答复回到 listener）。
     */
    public static void submitAndSendEmail(IFormView view, ConfirmCallBackListener listener) {
        IFormView msgView = view.getView(view.getPageCache().get("temp_pageid"));
        String link = (String) msgView.getFormShowParameter().getCustomParam("rsmupdateurl");
        MessageInfo mail = new MessageInfo();
        mail.setNotifyType("email");
        mail.setTitle(msgView.getModel().getDataEntity().getString("emailtheme"));
        // The localized template takes the page's full name and then the link, filling its two %s
        // in that order.
        mail.setContent(String.format(ResManager.loadKDString("%s，您好，请点击链接更新您的简历：%s", "RsmInviteUpdateService_0", PROJECT),
                view.getModel().getValue("fullname"), link));
        mail.setContentUrl(link);
        // The recipient is the email currently on the page, not one re-read from the resume.
        mail.setParams(Map.of("email", List.of(String.valueOf(view.getModel().getValue("email")))));
        MessageCenterServiceHelper.sendMessage(mail);
        view.showConfirm(ResManager.loadKDString("邀请已发送。", "RsmInviteUpdateService_1", PROJECT), MessageBoxOptions.OK, listener);
    }
}
