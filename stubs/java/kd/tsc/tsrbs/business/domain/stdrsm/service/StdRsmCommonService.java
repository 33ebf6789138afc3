// Stand-in for the base-service application's standard resume service: opens the standard resume page (form tsirm_stdrsm_detail) of a candidate.
package kd.tsc.tsrbs.business.domain.stdrsm.service;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;

public class StdRsmCommonService {

    private static final StdRsmCommonService INSTANCE = new StdRsmCommonService();

    public static StdRsmCommonService getInstance() {
        return INSTANCE;
    }

    /** Opens the standard resume of this main id, read-only, in a new tab. */
    public void showStandardResumePage(AbstractFormPlugin plugin, Long mainId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tsirm_stdrsm_detail");
        parameter.setCustomParam("id", mainId);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        plugin.getView().showForm(parameter);
    }
}
