/*
 * Main page for talent pool management that hosts the on-job and departed pool lists in two tabs,
 * each loaded as an embedded tree list. After binding, permission checks decide which tabs are
 * shown and which one is loaded and made active first. Otherwise the private tab is loaded lazily
 * on its first selection, and the page cache key is_load records that it is already loaded.
 * Closing either embedded list closes this page too.
 */
package kd.tsc.tsirm.formplugin.web.talentpool.talentpoolmgt;

import java.util.EventObject;
import java.util.List;

import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtPermHelper;
import kd.tsc.tsrbs.business.domain.common.service.FormShowHelper;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 人才库管理单据主页面 展示公共、私有人才库
 */
public class TalentPoolMgtPageFormPlugin extends HRDynamicFormBasePlugin implements TabSelectListener {

    private static final String TAB_PUB = "public";
    private static final String TAB_PRI = "private";

    /**
     * Page cache key set to "1" once the private tab's list has been shown, so tabSelected does
     * not load it twice.
     */
    private static final String IS_LOAD = "is_load";

    @Override
    public void registerListener(EventObject e) {
        Tab tab = this.getControl("tabap");
        tab.addTabSelectListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        loadSubPage();
    }

    private void setDefaultTab(String mainTabStr) {
        Tab mainTab = this.getControl("tabap");
        mainTab.activeTab(mainTabStr);
    }

    private void loadSubPage() {
        // The public tab is loaded and made the default only if the user has all orgs or at least
        // one permitted org for the on-job form; otherwise it is hidden.
        Pair<Boolean, List<Long>> allPermOrgOnJOb = TalentPoolMgtPermHelper.getAllPermOrg("tsirm_talentpoolmgt_onjob", "47150e89000000ac");
        if (allPermOrgOnJOb.getLeft() || allPermOrgOnJOb.getRight().size() > 0) {
            loadPage("tsirm_talentpoolmgt_onjob", TAB_PUB);
            setDefaultTab(TAB_PUB);
        } else {
            getView().setVisible(false, TAB_PUB);
        }
        Pair<Boolean, List<Long>> allPermOrgDimi = TalentPoolMgtPermHelper.getAllPermOrg("tsirm_talentpoolmgt_dimi", "47150e89000000ac");
        // The private tab loads now only when the public tab is unavailable, and it then becomes
        // the default. Otherwise it loads on first selection. If neither form has all or permitted
        // orgs, both tabs are hidden.
        if (allPermOrgDimi.getLeft() || allPermOrgDimi.getRight().size() > 0) {
            // Example: with no on-job permission but departed permission, the private list loads
            // here and sets is_load, so a later selection of that tab shows it without reloading.
            if (!allPermOrgOnJOb.getLeft() && allPermOrgOnJOb.getRight().size() == 0) {
                loadPriPage();
                setDefaultTab(TAB_PRI);
            }
        } else {
            getView().setVisible(false, TAB_PRI);
        }
    }

    private void loadPage(String formId, String targetKey) {
        // Both tabs embed the same tree list form, and the custom formId parameter passes which
        // pool form each one serves.
        ListShowParameter listFormShowParameter = FormShowHelper.createListFormShowParameter("tsirm_talentpool_treelist", targetKey, formId, ShowType.InContainer, null);
        listFormShowParameter.setCustomParam("formId", formId);
        listFormShowParameter.setCloseCallBack(new CloseCallBack(this, "close"));
        this.getView().showForm(listFormShowParameter);
        // Caches the embedded page id keyed by form id, one entry per pool.
        this.getPageCache().put(formId, listFormShowParameter.getPageId());
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String subTabKey = tabSelectEvent.getTabKey();
        // The public tab needs no such check because it is loaded during binding whenever it is
        // visible.
        if (HRStringUtils.equals(subTabKey, TAB_PRI) && !HRStringUtils.equals(this.getPageCache().get(IS_LOAD), "1")) {
            loadPriPage();
        }
    }

    private void loadPriPage() {
        loadPage("tsirm_talentpoolmgt_dimi", TAB_PRI);
        this.getPageCache().put(IS_LOAD, "1");
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // The close callback registered in loadPage fires when an embedded list closes, and the
        // whole page closes with it.
        super.closedCallBack(closedCallBackEvent);
        getView().close();
    }
}
