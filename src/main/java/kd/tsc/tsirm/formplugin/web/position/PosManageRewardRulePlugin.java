/*
 * Ties the "rewardrule" basedata field to the recruitment process "recruproc". The reward-rule
 * picker is single-select and, once a process is chosen, filtered by RewardRuleQFilterHelper for
 * that process id. Switching to a different process clears the rule, setting or clearing the
 * process enables or disables the field, and the "userewardrule" flag shows or hides the field.
 */
package kd.tsc.tsirm.formplugin.web.position;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsrbd.business.domain.rewardrule.RewardRuleQFilterHelper;

public class PosManageRewardRulePlugin extends HRDataBaseEdit implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject event) {
        // The listener is added only when the form has this control.
        BasedataEdit rewardRule = this.getControl("rewardrule");
        if (null != rewardRule) {
            rewardRule.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
        formShowParameter.setMultiSelect(false);
        DynamicObject recProc = getModel().getDataEntity(true).getDynamicObject("recruproc");
        // With no process chosen, the picker still opens single-select but without the process
        // filter.
        if (recProc == null) {
            return;
        }
        long recProcId = recProc.getLong("id");
        formShowParameter.getListFilterParameter().setFilter(RewardRuleQFilterHelper.queryPosOpenFilter(recProcId));
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String property = args.getProperty().getName();
        ChangeData[] changeData = args.getChangeSet();
        if (HRStringUtils.equals(property, "recruproc")) {
            // Only the first change entry is read. Example: going from process 1 to 2 clears the
            // rule, setting a process when none was set enables the field, and clearing it
            // disables the field and clears the rule.
            DynamicObject newValue = (DynamicObject) changeData[0].getNewValue();
            DynamicObject oldValue = (DynamicObject) changeData[0].getOldValue();
            if (!HRObjectUtils.isEmpty(newValue) && !HRObjectUtils.isEmpty(oldValue)) {
                if (newValue.getLong("id") != oldValue.getLong("id")) {
                    getModel().setValue("rewardrule", null);
                }
            } else if (!HRObjectUtils.isEmpty(newValue) && HRObjectUtils.isEmpty(oldValue)) {
                getView().setEnable(Boolean.TRUE, new String[]{"rewardrule"});
            } else if (HRObjectUtils.isEmpty(newValue) && !HRObjectUtils.isEmpty(oldValue)) {
                getView().setEnable(Boolean.FALSE, new String[]{"rewardrule"});
                getModel().setValue("rewardrule", null);
            }
        } else if (HRStringUtils.equals(property, "userewardrule")) {
            // When the flag is switched off, the field is hidden and its value cleared, so a
            // hidden rule is never kept on the record.
            Boolean isUseRewardRule = (Boolean) getModel().getValue("userewardrule");
            getView().setVisible(isUseRewardRule, new String[]{"rewardrule"});
            if (!isUseRewardRule) {
                getModel().setValue("rewardrule", null);
            }
        }
    }

}
