/*
 * Advert detail form with collect and uncollect controls for the current user. afterBindData shows
 * whichever control matches whether the advert id is already collected. click calls the collect or
 * uncollect helper and flips the controls. Both the icon vectors and their surrounding panels are
 * listened to, so clicking either one is handled.
 */
package kd.tsc.tsirm.formplugin.web.pc.openadvert;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.form.control.Vector;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.pc.helper.UserAdvertRelHelper;

/**
 * @Description 职位收藏表单
 */
public class OpenAdvertCollectEdit extends HRDataBaseEdit {

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        Vector collect = (Vector)this.getView().getControl("collect");
        collect.addClickListener(this);
        Vector uncollect = (Vector)this.getView().getControl("uncollect");
        uncollect.addClickListener(this);
        addClickListeners("collectpanel","uncollectpanel");
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        List<Long> collectionAdvert = UserAdvertRelHelper.getCollectionAdvert();
        // The record's own "id" is the advert id that is checked against the collection and sent
        // to the collection helper.
        Long advertId = (Long)this.getModel().getValue("id");
        if (collectionAdvert != null && collectionAdvert.contains(advertId)) {
            setVisible(Boolean.FALSE);
        } else {
            setVisible(Boolean.TRUE);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        Long advertId = (Long)this.getModel().getValue("id");
        if (HRStringUtils.equals(key,"collectpanel") || HRStringUtils.equals(key,"collect")){
            // If collecting fails, the controls keep their state and a tip notification is shown.
            boolean result = UserAdvertRelHelper.collectionAdvert(advertId);
            if (result) {
                setVisible(Boolean.FALSE);
                this.getView().showSuccessNotification(ResManager.loadKDString("收藏成功，请在我的收藏中查看", "OpenAdvertCollectList_0", "tsc-tsirm-formplugin", new Object[0]));
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("职位已下线", "OpenAdvertCollectList_2", "tsc-tsirm-formplugin", new Object[0]));
            }
        }else if(HRStringUtils.equals(key,"uncollectpanel") || HRStringUtils.equals(key,"uncollect")) {
            UserAdvertRelHelper.unCollectionAdvert(advertId);
            setVisible(Boolean.TRUE);
            this.getView().showSuccessNotification(ResManager.loadKDString("取消收藏", "OpenAdvertCollectList_1", "tsc-tsirm-formplugin", new Object[0]));
        }
    }

    /**
     * TRUE shows the collect panel and hides the uncollect panel, FALSE does the reverse; callers
     * pass FALSE once the advert is collected.
     */
    private void setVisible(Boolean isCollect) {
        this.getView().setVisible(isCollect, new String[]{"collectpanel"});
        this.getView().setVisible(!isCollect, new String[]{"uncollectpanel"});
    }
}
