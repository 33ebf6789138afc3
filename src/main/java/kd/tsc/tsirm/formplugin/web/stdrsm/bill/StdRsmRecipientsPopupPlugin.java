/*
 * Popup listing the recipients of a candidate notification, built from the recipient list cached
 * on the header page that opened it. Deleting a row updates that page's cache through the shared
 * helper and refreshes the header page. The delete control is hidden once one recipient remains.
 */
package kd.tsc.tsirm.formplugin.web.stdrsm.bill;

import com.alibaba.fastjson.JSON;

import java.util.EventObject;
import java.util.List;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.stdrsm.sendmessage.pojo.Recipient;
import kd.tsc.tsirm.business.domain.stdrsm.util.CandidateDetailPageHelper;

/**
 * @description 标准简历候选人通知弹框插件
 */
public class StdRsmRecipientsPopupPlugin extends HRDynamicFormBasePlugin {
    @Override
    public void afterCreateNewData(EventObject e) {
        IPageCache pageCache = this.getView().getParentView().getPageCache();
        String recipients = pageCache.get("recipients");
        List<Recipient> recipientList = JSON.parseArray(recipients, Recipient.class);
        CandidateDetailPageHelper.setRecipientInfo(recipientList, (AbstractFormDataModel) this.getModel());
    }

    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        IFormView parentView = this.getView().getParentView();
        // The parent page owns the cache, so a deletion here changes the list the header reads;
        // invoking refresh on it and sending the action updates the header page on the client.
        int size = CandidateDetailPageHelper.refreshStdRsmCache(parentView, e.getRowIndexs()[0]);
        parentView.invokeOperation("refresh");
        this.getView().sendFormAction(parentView);
        if (1 == size) {
            this.getView().setVisible(Boolean.FALSE, "deleteap");
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        IFormView parentView = this.getView().getParentView();
        String size = parentView.getPageCache().get("recipientsSize");
        if ("1".equals(size)) {
            this.getView().setVisible(Boolean.FALSE, "deleteap");
        }
    }
}
