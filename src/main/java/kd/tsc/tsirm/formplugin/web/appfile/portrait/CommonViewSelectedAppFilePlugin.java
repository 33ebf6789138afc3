/*
 * Backs the modal, opened from the selection form, that shows the chosen application files and
 * lets the user delete some. It initialises the same service from its own view and copies three
 * visibility flags from the parent's show parameters. On close it returns the remaining ids as a
 * string, which the parent passes to the service under the viewAllappFilePage action.
 */
package kd.tsc.tsirm.formplugin.web.appfile.portrait;

import java.util.EventObject;

import kd.bos.form.control.Button;
import kd.bos.form.control.Vector;
import kd.bos.form.events.BeforeClosedEvent;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.appfile.portrait.CommonSelectedAppFileService;

/**
 * 查看候选人：删除人员
 */
public class CommonViewSelectedAppFilePlugin extends HRDynamicFormBasePlugin {
    private CommonSelectedAppFileService selectedAppFileService = CommonSelectedAppFileService.getInstance();

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);

        Vector vector = (Vector) this.getControl("deleteap");
        vector.addClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);

        selectedAppFileService.initAppFileInfo(getView());

        CommonPortraitUtil.setCommonVisibleFromParentView(getView(), "cardentryfixrowap1");
        CommonPortraitUtil.setCommonVisibleFromParentView(getView(), "cardentryfixrowap");
        CommonPortraitUtil.setCommonVisibleFromParentView(getView(), "deleteap");
    }

    @Override
    public void click(EventObject eventObject) {
        super.click(eventObject);

        Button button = (Button) eventObject.getSource();
        if (HRStringUtils.equals(button.getKey(), "deleteap")) {
            selectedAppFileService.deleteAppFiles(getView());
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);

        // Runs on every close, including cancel; the parent ignores an empty value and otherwise
        // updates its selection and refreshes.
        getView().returnDataToParent(selectedAppFileService.getSelectedAppFileIdListStr(getView()));
    }

}
