/*
 * Hosts two embedded lists in the tab control "tabap". On new data it shows tsirm_argintv inside
 * the "argintv" container and activates the "appfiletask" tab, and selecting that tab loads
 * tsirm_appfiletask into its own container. Both embedded lists receive this form's custom params,
 * so filters passed to this page reach them. A click on a control keyed "appfiletask" switches the
 * parent view's tab instead.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import java.util.EventObject;
import java.util.Map;
import java.util.Optional;

import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;

/**
 * 面试列表页签插件
 */
public class IntvListPlugin extends HRCoreBaseBillEdit implements TabSelectListener {

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);

        // Registering here lets tabSelected receive the tab changes of "tabap".
        Tab tab = this.getControl("tabap");
        tab.addTabSelectListener(this);
    }

    @Override
    public void afterCreateNewData( EventObject evt ) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();

        ListShowParameter argIntvShowParameter = new ListShowParameter();
        OpenStyle argIntnOpenStyle = argIntvShowParameter.getOpenStyle();
        // The target key names the container the list is drawn into, and InContainer below keeps
        // it inside this page.
        argIntvShowParameter.getOpenStyle().setTargetKey("argintv");
        argIntvShowParameter.setBillFormId("tsirm_argintv");
        argIntvShowParameter.setCustomParams(customParams);
        Optional.ofNullable(argIntnOpenStyle).ifPresent(style -> {
            style.setShowType(ShowType.InContainer);
        });
        this.getView().showForm(argIntvShowParameter);

        final Tab tab = this.getControl("tabap");
        // The page opens on the appfiletask tab.
        tab.activeTab("appfiletask");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if("appfiletask".equals(key)){
            // Acts on the parent view's tab control, then sends the action to that view because
            // the change happens outside this form.
            final Tab tab = this.getView().getParentView().getControl("tabap");
            tab.activeTab("appfiletask");
            this.getView().sendFormAction(tab.getView());
        }
    }

    @Override
    public void tabSelected(final TabSelectEvent tabSelectEvent) {
        String subTabKey = tabSelectEvent.getTabKey();
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // Other tab keys do nothing here.
        if ("appfiletask".equals(subTabKey)) {
            // 打开安排评价面试列表小页面
            openAppfileTask(customParams);
        }
    }

    private void openAppfileTask(final Map<String, Object> customParams) {


        ListShowParameter appFileTaskShowParameter = new ListShowParameter();
        OpenStyle appFileTaskOpenStyle = appFileTaskShowParameter.getOpenStyle();
        appFileTaskShowParameter.getOpenStyle().setTargetKey("appfiletask");
        appFileTaskShowParameter.setBillFormId("tsirm_appfiletask");
        appFileTaskShowParameter.setCustomParams(customParams);
        Optional.ofNullable(appFileTaskOpenStyle).ifPresent(style -> {
            style.setShowType(ShowType.InContainer);
        });
        this.getView().showForm(appFileTaskShowParameter);
    }
}
