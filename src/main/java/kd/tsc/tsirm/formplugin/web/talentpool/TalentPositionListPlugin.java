/*
 * Embeds the application-record list in the "flexpanelap" panel, passing the candidate id taken
 * from this form's "id" parameter and a parent marker naming this list.
 */
package kd.tsc.tsirm.formplugin.web.talentpool;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public class TalentPositionListPlugin extends HRDynamicFormBasePlugin {
    @Override
    public void afterBindData(EventObject event) {
        Object stdRsmIdObj = this.getView().getFormShowParameter().getCustomParam("id");
        // Goes through toString, so a number or a numeric string both work; a missing id stays
        // null, and non-numeric text throws NumberFormatException.
        Long stdRsmId = stdRsmIdObj == null ? null : Long.parseLong(stdRsmIdObj.toString());
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("tsirm_applyrecord_list");
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey("flexpanelap");
        formShowParameter.setCustomParam("id", stdRsmId);
        formShowParameter.setCustomParam("parent", "tsirm_talentpositionlist");
        this.getView().showForm(formShowParameter);
    }

}
