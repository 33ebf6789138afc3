/*
 * Form plugin for the advert operation guide. Before data binding, after the base class runs, it
 * fills two text fields with localized guidance. The guidance covers stopping and enabling offline
 * and plugin-published adverts and the approval flow that publishing channels trigger.
 */
package kd.tsc.tsirm.formplugin.web.advertising;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * @Description: 广告操作指南
 */
public class AdvertOperguideEdit extends HRDataBaseEdit{

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IDataModel model = this.getModel();
        model.setValue("adverttext1", ResManager.loadKDString("“线下发布”广告的停用、启用操作仅用于记录线下广告的状态，实际不生效。\r\n" +
                "“插件发布”广告的停用操作仅作内部记录，您仍需前往外部渠道网站手动停用，\r\n" +
                "以停止接收简历。同时，“插件发布”的广告停用后无启用操作。", "AdvertOperguideEdit_1", "tsc-tsirm-formplugin"));
        model.setValue("adverttext2", ResManager.loadKDString("发布渠道均已配置审批流，广告启用后自动发起审批，审批通过自动发布广告。", "AdvertOperguideEdit_2", "tsc-tsirm-formplugin"));
    }
}
