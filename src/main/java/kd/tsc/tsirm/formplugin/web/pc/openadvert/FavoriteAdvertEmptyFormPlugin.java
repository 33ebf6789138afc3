/*
 * Empty-favorites page whose registered button opens the open-advert list in a new main tab, where
 * the user can find adverts to collect.
 */
package kd.tsc.tsirm.formplugin.web.pc.openadvert;

import java.util.EventObject;

import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * @Description 职位收藏空页面表单插件
 */
public class FavoriteAdvertEmptyFormPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        addClickListeners("buttonap");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object source = evt.getSource();
        // Any Button source opens the list; "buttonap" is the only one registered, and the list
        // uses "tsirm_openadvertnew" as its bill form.
        if (source instanceof Button) {
            ListShowParameter showParameter = new ListShowParameter();
            showParameter.setBillFormId("tsirm_openadvertnew");
            showParameter.setFormId("tsirm_openadvertlist");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(showParameter);
        }
    }
}
