/*
 * Drives the position and job section of a hire approval bill form. After data binding, and
 * whenever the employment mode field postpattern changes, one routine decides which of position,
 * standard position, job and organization are required, visible and editable. propertyChanged
 * sends each field edit to view-service handlers and to local handlers that clear or back-fill
 * leader, superior and company, then refreshes the flexreparejobpanel container. For the
 * registered pickers, beforeF7Select forces single selection. For five of those pickers it also
 * applies filters that depend on the chosen application file or on current model values.
 */
package kd.tsc.tsirm.formplugin.web.hire.approval;

import com.google.common.collect.Sets;

import java.util.EventObject;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tsirm.business.application.external.ExtHRPIWorkRoleService;
import kd.tsc.tsirm.business.domain.hire.approval.HireApprovalViewService;
import kd.tsc.tsirm.common.enums.hire.PositiontypeEnum;

/**
 * @Description: 入职单信息(职位职级信息)
 */
public class HireApprovalJobRankBillEdit extends HRCoreBaseBillEdit implements BeforeF7SelectListener {
    /**
     * 职位职级信息 需要监听的 F7控件
     */
    private static final Set<String> REGISTER_F7_SELECT = Sets.newHashSet();

    static {
        // Registration also requires the control to exist on the form.
        REGISTER_F7_SELECT.add("socarea");
        // registerListener looks up each key. Only keys handled in handlePositionAndJobFilter get
        // filters; the rest get single selection only.
        REGISTER_F7_SELECT.add("position");
        REGISTER_F7_SELECT.add("posttype");
        REGISTER_F7_SELECT.add("labrelstatuscls");
        REGISTER_F7_SELECT.add("laborreltypecls");
        REGISTER_F7_SELECT.add("jobscm");
        REGISTER_F7_SELECT.add("job");
        REGISTER_F7_SELECT.add("joblevel");
        REGISTER_F7_SELECT.add("jobgrade");
        REGISTER_F7_SELECT.add("org");
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        handleVisibleAndEnable();
        // The control states are derived from the stored postpattern value, so a bill that is
        // reopened shows the layout that matches its mode.
        Object postMode = this.getModel().getValue("postpattern");
        postionTypeChangeEvt(getView(), postMode);
    }

    private void handleVisibleAndEnable() {
        HireApprovalViewService.handelPositionJobInfoVisibleAndEnableForAdd(this.getView(), this.getModel());
    }

    @Override
    public void propertyChanged(PropertyChangedArgs event) {
        String key = event.getProperty().getName();
        // Only the first entry of the change set is read, so the handlers assume each event
        // carries a single changed value.
        Object newValue = event.getChangeSet()[0].getNewValue();
        Object oldValue = event.getChangeSet()[0].getOldValue();
        switch (key) {
            case "position":
                // A position change runs both view-service handlers and then the local superior
                // back-fill, and only after that refreshes the panel so it shows all of their
                // updates.
                HireApprovalViewService.handlePositionChange(this.getView(), this.getModel(), null, newValue, oldValue);
                HireApprovalViewService.handlePositionChangeForAdminOrg(this.getView(), this.getModel(), newValue, oldValue);
                handlePositionPropertyChangeEvt(event);
                this.updateComponentView();
                break;
            case "stposition":
                // A standard position change uses the same handler as position, with the same
                // arguments, but skips the admin-org and superior steps.
                HireApprovalViewService.handlePositionChange(this.getView(), this.getModel(), null, newValue, oldValue);
                this.updateComponentView();
                break;
            case "job":
                HireApprovalViewService.handleJobChange(this.getView(), this.getModel(), null, newValue, oldValue);
                HireApprovalViewService.handelJobChangeForClassFamilySeq(this.getView(), this.getModel(), newValue, oldValue);
                this.updateComponentView();
                break;
            case "postpattern":
                handlePostTypePropertyChangeEvt(event, this.getView());
                this.updateComponentView();
                break;
            case "org":
                handleDeptPropertyChangeEvt(event);
                this.updateComponentView();
                break;
            // jobscm changes fall through to default and need no handling here.
            case "jobscm":
            default:
                break;
        }
    }


    /**
     * 为F7控件绑定事件
     */
    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        for (String key : REGISTER_F7_SELECT) {
            BasedataEdit basedataEdit = (BasedataEdit) getView().getControl(key);
            if (basedataEdit != null) {
                basedataEdit.addBeforeF7SelectListener(this);
            }
        }
    }

    /**
     * 为F7控件绑定过滤条件
     * 在此方法下 先获取到 F7触发的标识 然后在 handlePositionAndJobFilter 的 switch 中 设置过滤条件
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String key = ((BasedataEdit) beforeF7SelectEvent.getSource()).getKey();
        DynamicObject appFile = (DynamicObject) getModel().getValue("appfile");
        // When no application file is chosen, the id passed to the socarea and jobscm filters is
        // 0.
        Long appFileId = 0L;
        if (appFile != null) {
            appFileId = appFile.getLong("id");
        }

        //F7均为单选
        ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        // This applies to every registered picker, including those that have no filter case below.
        listShowParameter.setMultiSelect(false);

        handlePositionAndJobFilter(beforeF7SelectEvent, key,appFileId);
    }

    private void handlePositionAndJobFilter(BeforeF7SelectEvent beforeF7SelectEvent, String key,Long appFileId) {
        // Keys without a case, such as position, job or org, keep their default filters. socarea
        // and jobscm are filtered by application file id, and joblevel and jobgrade by the whole
        // model.
        switch (key) {
            case "posttype":
                beforeF7SelectEvent.setCustomQFilters(HireApprovalViewService.handlePosttypeF7Select());
                break;
            case "socarea":
                beforeF7SelectEvent.setCustomQFilters(HireApprovalViewService.handleSocAreaF7(appFileId));
                break;

            case "jobscm":
                beforeF7SelectEvent.setCustomQFilters(HireApprovalViewService.handleJobScmF7(appFileId));
                break;
            case "joblevel":
                beforeF7SelectEvent.setCustomQFilters(HireApprovalViewService.handleJobLevelF7(getModel()));
                break;
            case "jobgrade":
                beforeF7SelectEvent.setCustomQFilters(HireApprovalViewService.handleJobGradeF7(getModel()));
                break;
            default:
                break;
        }
    }

    /**
     * 根据用工类型 设置岗位、标准岗位、职位、组织的必录、可见和可编辑状态
     *
     * @param postMode 用工类型
     */
    private void postionTypeChangeEvt(IFormView formView, Object postMode) {
        // The enum codes are compared with the raw field value, so a null or unknown mode leaves
        // every control state unchanged. For example, POS makes position required, visible and
        // editable, hides standard position, and shows job while locking job and org.
        if (PositiontypeEnum.POS.getCode().equals(postMode)) {
            BasedataEdit postion = (BasedataEdit) this.getControl("position");
            postion.setMustInput(true);

            BasedataEdit job = (BasedataEdit) this.getView().getControl("job");
            job.setMustInput(false);
            BasedataEdit stdPosition = (BasedataEdit) this.getControl("stposition");
            stdPosition.setMustInput(false);
            formView.setVisible(true, new String[]{"position", "job"});
            formView.setVisible(false, new String[]{"stposition"});
            formView.setEnable(true, new String[]{"position"});
            formView.setEnable(false, new String[]{"job", "org"});
        } else if (PositiontypeEnum.STDPOS.getCode().equals(postMode)) {
            BasedataEdit stdPosition = (BasedataEdit) this.getControl("stposition");
            stdPosition.setMustInput(true);

            BasedataEdit job = (BasedataEdit) this.getView().getControl("job");
            job.setMustInput(false);
            BasedataEdit postion = (BasedataEdit) this.getControl("position");
            postion.setMustInput(false);
            formView.setVisible(true, new String[]{"stposition"});
            formView.setVisible(true, new String[]{"job"});
            formView.setVisible(false, new String[]{"position"});
            // In the standard-position mode org stays editable, while job is shown but locked.
            formView.setEnable(true, new String[]{"stposition", "org"});
            formView.setEnable(false, new String[]{"job"});
        } else if (PositiontypeEnum.JOB.getCode().equals(postMode)) {
            BasedataEdit job = (BasedataEdit) this.getView().getControl("job");
            job.setMustInput(true);
            BasedataEdit postion = (BasedataEdit) this.getControl("position");
            postion.setMustInput(false);
            BasedataEdit stdPosition = (BasedataEdit) this.getControl("stposition");
            stdPosition.setMustInput(false);
            formView.setVisible(true, new String[]{"job"});
            formView.setVisible(false, new String[]{"position", "stposition"});
            // The job mode enables both job and org and disables no control.
            this.getView().setEnable(true, new String[]{"job", "org"});
        }
    }

    /**
     * 用工类型值变化时 清空下列字段 并按新的用工类型刷新控件状态
     */
    private void handlePostTypePropertyChangeEvt(PropertyChangedArgs propertyChangedArgs, IFormView formView) {
        // The six dependent fields are cleared before the null check. Clearing the mode therefore
        // empties them but keeps the previous mode's control states.
        IDataModel model = formView.getModel(); // 获取模型
        model.setValue("realityorgleader", null); //履职组织负责人
        model.setValue("realitysuperior", null); //直接上级（履职组织）
        model.setValue("position", null); //岗位
        model.setValue("stposition", null); //标准岗位
        model.setValue("job", null); //职位
        model.setValue("org", null); //组织
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        Object newValue = changeData.getNewValue();
        if (null == newValue) {
            return;
        }
        Object postMode = newValue;
        postionTypeChangeEvt(formView, postMode);
    }

    /**
     * 组织值变化时 根据规则获取 履职组织负责人 并带出公司
     */
    private void handleDeptPropertyChangeEvt(PropertyChangedArgs args) {
        Object newValue = args.getChangeSet()[0].getNewValue(); // 获取 上下文的 某个值
        Object postModeObj = this.getModel().getValue("postpattern"); //用工类型
        if (newValue != null) {
            DynamicObject dept = (DynamicObject) newValue; // 组织
            Long id = dept.getLong("id");
            List<Long> personList = ExtHRPIWorkRoleService.getMainChargeIdByOrg(id);
            // A null list leaves leader and superior unchanged. The superior is copied from the
            // same leader list only in the standard-position mode.
            if (personList != null) {
                this.getModel().setValue("realityorgleader", personList.toArray());
                if (PositiontypeEnum.STDPOS.getCode().equals(postModeObj)) {
                    this.getModel().setValue("realitysuperior", personList.toArray());
                }
            }

            // Company follows the organization's company and is cleared when the organization has
            // none.
            DynamicObject company = dept.getDynamicObject("company");
            if (company != null) {
                this.getModel().setValue("company", company);
            } else {
                this.getModel().setValue("company", null);
            }
        } else {
            // Clearing the organization clears leader and company but leaves realitysuperior as it
            // was.
            this.getModel().setValue("realityorgleader", null);
            this.getModel().setValue("company", null);
        }
    }

    /**
     * 岗位值变化时， 根据岗位的人员角色主数据 反填 直接上级（履职组织）
     */
    private void handlePositionPropertyChangeEvt(PropertyChangedArgs args) {
        Object postModeObj = this.getModel().getValue("postpattern");
        // Only the position mode back-fills the superior from the chosen position.
        if (PositiontypeEnum.POS.getCode().equals(postModeObj)) {
            Object newValue = args.getChangeSet()[0].getNewValue();
            if (newValue != null) {
                DynamicObject position = (DynamicObject)newValue;
                if (null != position) {
                    // The role id is read through the dotted path workrole.id on the position
                    // object.
                    Long roleId = position.getLong("workrole.id");
                    List<Long> superior = ExtHRPIWorkRoleService.getSuperiorIdByRole(roleId);
                    // A null or empty superior list keeps the current realitysuperior; only
                    // clearing the position clears it.
                    if (superior != null && superior.size() > 0) {
                        this.getModel().setValue("realitysuperior", superior.toArray());
                    }
                }
            } else {
                this.getModel().setValue("realitysuperior", null);
            }
        }

    }

    private void updateComponentView(){
        // Refreshes the whole panel container so that values set by the handlers appear on screen.
        this.getView().updateView("flexreparejobpanel");
    }
}
