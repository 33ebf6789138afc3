/*
 * Runs the modal page that lists all selected candidates, opened by SelectedAppFilePlugin. It
 * initializes the list through the same service and lets the delete icon remove entries. On close
 * it returns the remaining selection string, which the parent's "viewAllappFilePage" callback
 * stores.
 */
package kd.tsc.tsirm.formplugin.web.resumefilter;

import java.util.EventObject;

import kd.bos.form.control.Button;
import kd.bos.form.control.Vector;
import kd.bos.form.events.BeforeClosedEvent;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.resumefilter.service.SelectedAppFileService;

/**
 * @Description：简历筛选的查看全部已选人员插件
 */
public class ViewSelectedAppFilePlugin extends HRDynamicFormBasePlugin {
    private SelectedAppFileService selectedAppFileService;

    public ViewSelectedAppFilePlugin(){
        selectedAppFileService = SelectedAppFileService.getInstance();
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        Vector vector = (Vector)this.getControl("deleteap");
        vector.addClickListener( this );
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        selectedAppFileService.initAppFileInfo(this.getView());
    }

    @Override
    public void click(EventObject eventObject) {
        super.click(eventObject);
        Button button = (Button)eventObject.getSource();
        if ( HRStringUtils.equals(button.getKey(),"deleteap") )
            selectedAppFileService.deleteAppFiles(this.getView());
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        // Runs on every close, so the parent receives the current list even when nothing changed.
        // An empty value is ignored by the parent.
        getView().returnDataToParent( selectedAppFileService.getSelectedAppFileIdListStr(this.getView()) );
    }
}
