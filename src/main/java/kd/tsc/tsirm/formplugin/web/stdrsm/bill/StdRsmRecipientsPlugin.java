/*
 * Header panel for the recipient list of a candidate notification. The list is read from the page
 * cache, or on first creation from the recipients parameter. It is then loaded into the model and
 * written back to the cache together with its size. The message scene from the parent page sets
 * the panel caption and the popup caption. The popup and row deletion work on the same cached
 * list, and the delete control is hidden once one recipient is left. Changing the position pushes
 * its display name into the template integration page's parameters.
 */
package kd.tsc.tsirm.formplugin.web.stdrsm.bill;

import com.alibaba.fastjson.JSON;

import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.stdrsm.sendmessage.pojo.Recipient;
import kd.tsc.tsirm.business.domain.stdrsm.sendmessage.service.SendMsgServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.util.CandidateDetailPageHelper;
import kd.tsc.tsirm.common.enums.stdrsm.MsgSceneEnum;
import kd.tsc.tsirm.common.util.talentpool.ViewUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * @description 标准简历候选人通知标题插件
 */
public class StdRsmRecipientsPlugin extends HRDynamicFormBasePlugin {
    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners("labelap");
    }

    /**
     * 创建数据后注入候选人信息
     * @param e 事件
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        String recipientsJson = this.getView().getPageCache().get("recipients");
        Object recipientJson = null;
        // The cache is empty only the first time data is created; later passes read the cached
        // list, which row deletions keep up to date, instead of the original parameter.
        if (recipientsJson == null) {
            // 第一次触发收件人标题
            recipientJson = this.getView().getFormShowParameter().getCustomParam("recipients");
        } else {
            // 更新标题
            recipientJson = recipientsJson;
        }
        List<Recipient> recipientList = JSON.parseArray(recipientJson.toString(), Recipient.class);
        CandidateDetailPageHelper.setRecipientInfo(recipientList, (AbstractFormDataModel) this.getModel());

        // 获取场景并写入缓存
        MsgSceneEnum msgSceneEnum = MsgSceneEnum.valueOf((String)this.getView().getParentView().getFormShowParameter().getCustomParams().get("cfgMsgScene"));
        this.getPageCache().put("msgSceneEnum", msgSceneEnum.toString());
        // The scene's caption pattern is filled with the recipient count; for example, a list of 3
        // recipients puts 3 into the pattern.
        ViewUtils.modifyFlexCaption(this.getView(), "flexpanelap", String.format(Locale.ROOT, msgSceneEnum.getCandidateFlexName(), recipientList.size()));
        // 写入收件人及人数缓存
        this.getView().getPageCache().put("recipients", JSON.toJSONString(recipientList));
        this.getView().getPageCache().put("recipientsSize", String.valueOf(recipientList.size()));
    }

    @Override
    public void afterBindData(EventObject e) {
        // 只有一个人不允许删除了
        String size = this.getView().getPageCache().get("recipientsSize");
        // With a single recipient left, the delete control is hidden so the last recipient cannot
        // be removed from this page.
        if ("1".equals(size)) {
            this.getView().setVisible(Boolean.FALSE, "deleteap");
        }
    }

    @Override
    public void click(EventObject evt) {
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if (StringUtils.equals("labelap", key)) {
            this.openRecipientsPopupPage();
        }
    }

    private void openRecipientsPopupPage() {
        FormShowParameter fsp = new FormShowParameter();
        MsgSceneEnum msgSceneEnum = MsgSceneEnum.valueOf(this.getPageCache().get("msgSceneEnum"));
        fsp.setCaption(msgSceneEnum.getPopupPageName());
        fsp.setFormId("tsirm_recipients_popup");
        // The popup is opened non-modal and reads the recipient list from this page's cache rather
        // than receiving it as a parameter.
        fsp.getOpenStyle().setShowType(ShowType.NonModal);
        this.getView().showForm(fsp);
    }

    /**
     * 删除行后刷新缓存与标题
     * @param e 事件
     */
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        // Only the first deleted row index is passed; the helper refreshes the cache for that row
        // and returns the remaining count, which drives both the caption and the delete control.
        int size = CandidateDetailPageHelper.refreshStdRsmCache(this.getView(), e.getRowIndexs()[0]);
        MsgSceneEnum msgSceneEnum = MsgSceneEnum.valueOf(this.getPageCache().get("msgSceneEnum"));
        ViewUtils.modifyFlexCaption(this.getView(), "flexpanelap", String.format(Locale.ROOT, msgSceneEnum.getCandidateFlexName(), size));
        if (1 == size) {
            this.getView().setVisible(Boolean.FALSE, "deleteap");
        }
    }
    
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();
        // Every changed field name is recorded in the page cache, not only the position.
        ViewUtils.setDataChangedFieldInPageCache(this.getPageCache(), propertyName);
        // 职位改变后，把职位名称传到模版新增集成页面
        if (StringUtils.equals("addposition", propertyName)) {
            IFormView sendMessageView = this.getView().getParentView();
            // The integration page is found through the page id the parent page keeps under
            // cfgmsgintegrate_pageid.
            IFormView msgIntegrateView = sendMessageView.getView(sendMessageView.getPageCache().get("cfgmsgintegrate_pageid"));
            Map<String, Object> customParams = msgIntegrateView.getFormShowParameter().getCustomParams();
            Long positionId = (Long)this.getModel().getValue("positionid");
            DynamicObject position = SendMsgServiceHelper.getInstance().queryPositionById(positionId);
            if (null != position) {
                String name = position.getString("name");
                String number = position.getString("number");
                // For example, the name Engineer and the number P001 give Engineer(P001), which is
                // used for both the plain and the link name.
                String positionName = name + '(' + number + ')';
                customParams.put("positionname", positionName);
                customParams.put("positionurlname", positionName);
                // The parameter map was changed in place, so the show parameter is cached again to
                // keep the new values; when no position is found, the parameters stay as they
                // were.
                msgIntegrateView.cacheFormShowParameter();
            }
        }
    }
}
