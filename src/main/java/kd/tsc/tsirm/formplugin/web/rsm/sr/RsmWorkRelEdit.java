/*
 * Flags an invalid phone number on a work-relation form, both when the phone field changes and
 * when the save toolbar button is clicked. A blank phone passes, and a non-blank phone that fails
 * checkPhone gets a field tip on "phone".
 */
package kd.tsc.tsirm.formplugin.web.rsm.sr;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.events.ItemClickEvent;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.common.constants.rsm.sr.SrRsmKDString;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;

import org.apache.commons.lang3.StringUtils;

public class RsmWorkRelEdit extends HRDataBaseEdit {

    private static final String BAR_SAVE = "bar_save";

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propName = args.getProperty().getName();
        // Reads the phone from the data entity and not from the change set, so it checks the value
        // the model now holds.
        if ("phone".equals(propName)) {
            String phone = this.getModel().getDataEntity().getString("phone");
            if (StringUtils.isNotBlank(phone) && !ResumeAnalysisHelper.checkPhone(phone)) {
                String tip = SrRsmKDString.phoneError();
                this.getView().showFieldTip(ResumeUtilsHelper.createFieldTip(tip, "phone"));
            }
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        // Clicks on any item other than the save button are ignored.
        if (!HRStringUtils.equals(key, BAR_SAVE)) {
            return;
        }
        DynamicObject dataEntity =this.getModel().getDataEntity();
        String phone = dataEntity.getString("phone");
        // Repeats the field-change check against the current data entity at save time. It only
        // shows the tip and changes no data.
        if (StringUtils.isNotBlank(phone) && !ResumeAnalysisHelper.checkPhone(phone)) {
            String tip = SrRsmKDString.phoneError();
            this.getView().showFieldTip(ResumeUtilsHelper.createFieldTip(tip, "phone"));
        }
    }
}
