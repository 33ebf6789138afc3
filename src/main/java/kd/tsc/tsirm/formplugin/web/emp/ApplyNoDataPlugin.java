/*
 * Empty-state form shown when the user has no application records; clicking its button opens the
 * tsirm_openadvertnew list in a new main tab so that adverts can be browsed.
 */
package kd.tsc.tsirm.formplugin.web.emp;

import java.util.EventObject;

import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * @description: 当前没有投递记录时，无数据
 */
public class ApplyNoDataPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("buttonap");
    }

    @Override
    public void click(EventObject evt) {
        // The source key is not checked; buttonap is the only control this class registers.
        openPositionListPage();
    }

    private void openPositionListPage() {
        ListShowParameter lsp = new ListShowParameter();
        lsp.setBillFormId("tsirm_openadvertnew");
        lsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(lsp);
    }
}
