/*
 * Issues resume-update links and guards the invite page's submit and close actions. A link is
 * built by storing a fresh token on the target record, so any earlier link for that record stops
 * matching. Both check methods read the message-template child page whose page id is cached under
 * temp_pageid. Each check returns false only after showing a prompt, and true lets the action go
 * on.
 */
package kd.tsc.tsirm.business.domain.rsm.rsmupdate.service;

import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgFormService;

/**
 * 邀请更新简历：更新链接（令牌存于简历的 updatetoken，新的邀请换掉旧令牌，更新提交后清空）与邀请页面的操作校验。
 */
public class InviteUpdateService {

    private static final String PROJECT = "tsc-tsirm-business";

    /**
     * 对象（objType 为 rsm 时为应聘简历）的更新链接：新令牌存于对象上，链接打开 formId 页面并带上令牌与参数。
     */
    public static String getRsmUpdateLink(Long objId, String objType, String formId, Map<String, Object> params) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityOf(objType));
        DynamicObject obj = helper.queryOne(objId);
        // A random UUID with its hyphens removed gives a 32-character hex token.
        String token = UUID.randomUUID().toString().replace("-", "");
        obj.set("updatetoken", token);
        // The token is saved before the link is returned, and it overwrites the token of any
        // earlier invite for the same record.
        helper.updateOne(obj);
        StringBuilder url = new StringBuilder(UrlService.getDomainContextUrl()).append("/index.html?formId=").append(formId).append("&token=").append(token);
        // Each entry is appended raw as &key=value in the map's iteration order, e.g.
        // {objtype=rsm} adds &objtype=rsm.
        params.forEach((key, value) -> url.append('&').append(key).append('=').append(value));
        return url.toString();
    }

    /**
     * 更新令牌所在的实体。
     */
    static String entityOf(String objType) {
        // Only the type rsm is mapped to another name; any other value is used directly as the
        // entity name.
        return "rsm".equals(objType) ? "tsirm_srrsm" : objType;
    }

    /**
     * 提交前校验：邮件主题必填、简历须有邮箱；不通过时提示并为 false。
     */
    public static boolean beforeSubmitDoOpCheck(IFormView view) {
        IFormView msgView = view.getView(view.getPageCache().get("temp_pageid"));
        if (CfgMsgFormService.validEmailthemeIsEmpty(msgView)) {
            view.showTipNotification(ResManager.loadKDString("请填写邮件主题。", "InviteUpdateService_0", PROJECT));
            return false;
        }
        Object email = view.getModel().getValue("email");
        // A null value, or one that is only whitespace, counts as having no email.
        if (email == null || String.valueOf(email).isBlank()) {
            view.showTipNotification(ResManager.loadKDString("候选人没有邮箱，不能发送邀请。", "InviteUpdateService_1", PROJECT));
            return false;
        }
        return true;
    }

    /**
     * 关闭前：消息内容有修改时询问是否放弃（答复回到 listener）并为 false，否则为 true。
     */
    public static boolean beforeCloseDoOpCheck(IFormView view, ConfirmCallBackListener listener) {
        IFormView msgView = view.getView(view.getPageCache().get("temp_pageid"));
        // Changes on either the invite page or the template child page trigger the prompt; a
        // missing child page is skipped.
        if (view.getModel().getDataChanged() || msgView != null && msgView.getModel().getDataChanged()) {
            view.showConfirm(ResManager.loadKDString("内容已修改，是否放弃修改并关闭？", "InviteUpdateService_2", PROJECT),
                    MessageBoxOptions.YesNo, ConfirmTypes.Default, listener);
            return false;
        }
        return true;
    }
}
