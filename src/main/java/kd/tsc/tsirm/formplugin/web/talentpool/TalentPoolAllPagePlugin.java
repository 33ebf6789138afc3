/*
 * Hosts a tabbed page that embeds talent-pool tree lists, one per tab. After binding it loads the
 * on-job list into the "on" tab and activates that tab. The "leave" tab's list is loaded only the
 * first time that tab is selected, and a page-cache flag stops it loading again. Each embedded
 * list carries a close callback, and when that callback arrives this page closes too.
 */
package kd.tsc.tsirm.formplugin.web.talentpool;

import java.util.EventObject;

import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsrbs.business.domain.common.service.FormShowHelper;

public class TalentPoolAllPagePlugin extends HRDynamicFormBasePlugin implements TabSelectListener {
    private static final String TAB_ON = "on";//在职
    private static final String TAB_LEAVE = "leave";//离职
    /**
     * Page-cache key whose value "1" means the leave tab's list has already been embedded.
     */
    private static final String IS_LOAD = "is_load";

    @Override
    public void registerListener(EventObject e) {
        // Registering here is what makes tabSelected receive selection events from the "tabap"
        // container.
        Tab tab = this.getControl("tabap");
        tab.addTabSelectListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        this.loadSubPage();
    }

    private void setDefaultTab(String mainTabStr) {
        Tab mainTab =this.getControl("tabap");
        mainTab.activeTab(mainTabStr);
    }
    /**
     * Only the on-job list is loaded eagerly; the leave list waits for the first selection of its
     * tab.
     */
    private void loadSubPage() {
        //在职默认加载
        this.loadPage("tsirm_stdrsm_onjob", TAB_ON);
        //默认选中在职
        this.setDefaultTab(TAB_ON);
    }


    private void loadPage(String formId, String targetKey) {
        // Builds a tree-list form that opens inside the tab named by targetKey, with formId as the
        // list shown in it.
        ListShowParameter listFormShowParameter = FormShowHelper.createListFormShowParameter("tsirm_talentpool_treelist", targetKey,formId, ShowType.InContainer , null);
        listFormShowParameter.setCustomParam("formId", formId);
        listFormShowParameter.setCloseCallBack(new CloseCallBack(this, "close"));
        this.getView().showForm(listFormShowParameter);
        // Stores the embedded page's id under its form id, so each loaded list can be looked up by
        // its form id.
        this.getPageCache().put(formId,listFormShowParameter.getPageId());
    }


    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String subTabKey = tabSelectEvent.getTabKey();
        // Selecting "on" does nothing here because it is already loaded after binding; "leave"
        // loads once, until IS_LOAD holds "1".
        if (HRStringUtils.equals(subTabKey, TAB_LEAVE) && !HRStringUtils.equals(this.getPageCache().get(IS_LOAD),"1")) {
            this.loadLeavePage();
        }
    }

    private void loadLeavePage() {
        //加载离职tab
        this.loadPage("tsirm_stdrsm_dimi", TAB_LEAVE);
        //设置标识为1.防止离职tab重复加载页面
        this.getPageCache().put(IS_LOAD, "1");
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Fires for the "close" callback registered on each embedded list, so closing either list
        // closes this whole page.
        getView().close();
    }
}
