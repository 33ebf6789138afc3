/*
 * Opens blacklist details read-only and fills the reason and the last modifier's name for the
 * standard resume id passed as the custom parameter "stdrsm.id".
 */
package kd.tsc.tsirm.formplugin.web.rsm.sr;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tsc.tsirm.business.domain.stdrsm.helper.BlacklistDataHelper;

/**
 * @description 黑名单详情插件
 */
public class BlacklistDetailPlugin extends AbstractFormPlugin  {
    @Override
    public void preOpenForm(PreOpenFormEventArgs ee) {
        // The form is forced into view status before it opens, so the fields cannot be edited.
        ee.getFormShowParameter().setStatus(OperationStatus.VIEW);
    }

    @Override
    public void beforeBindData(EventObject ee) {
        //标准简历id
        Long stdrsmId = (Long)this.getView().getFormShowParameter().getCustomParam("stdrsm.id");
        DynamicObject obj = BlacklistDataHelper.loadSingle(stdrsmId);
        // If no blacklist record exists for the id, both fields stay empty.
        if (obj != null){
            this.getModel().setValue("reason", obj.get("blareason"));
            this.getModel().setValue("lastmod", obj.getDynamicObject("modifier").getString("name"));
        }

    }
}
