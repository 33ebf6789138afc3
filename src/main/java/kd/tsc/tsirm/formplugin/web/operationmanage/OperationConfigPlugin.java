/*
 * Opens the operation team member form, tsirm_operateemployee, in a new main tab when any of three
 * controls is clicked.
 */
package kd.tsc.tsirm.formplugin.web.operationmanage;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;

public class OperationConfigPlugin extends AbstractFormPlugin {

    private static final String ADCONFIG = "adconfig";
    private static final String LABELAP = "labelap111";
    private static final String LABELAP2 = "labelap21";

    @Override
    public void registerListener(EventObject event) {

        // click does not check the control key, so each registered control opens the same form.
        addClickListeners(ADCONFIG, LABELAP,LABELAP2);
    }

    @Override
    public void click(EventObject evt) {
        //打开运营团队配置角色页面
        FormShowParameter params = new FormShowParameter();
        params.setFormId("tsirm_operateemployee");
        params.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The opened page gets a fixed id built from this page's id, so every click targets the
        // same page id.
        params.setPageId(this.getView().getPageId() +("tsirm_operateemployee"));
        this.getView().showForm(params);
    }
}
