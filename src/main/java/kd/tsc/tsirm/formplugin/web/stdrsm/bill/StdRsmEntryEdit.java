/*
 * Edits one entry of a talent-standard resume, which can be an education, project or work
 * experience, told apart by the entity name. New entries are linked to the resume id passed as the
 * "id" custom parameter. Changing a start or end date updates the allowed date range, and choosing
 * the "other school" option makes the free-text school name required. Before an operation, the
 * resume's status is validated through the parent view's parameters; a save of an existing entry
 * with nothing changed is turned into an immediate success; and the dates are checked and a
 * duration field filled. After a successful save, the head template view is refreshed and the page
 * closes.
 */
package kd.tsc.tsirm.formplugin.web.stdrsm.bill;

import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.ResumeValidateHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardEducationExpDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardProjectExpDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardWorkExpDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.util.ResumeUtil;
import kd.tsc.tsirm.common.constants.stdrsm.TSTPMStdRsmBizAppConstants;
import kd.tsc.tsirm.common.enums.stdrsm.ResumeEntryFieldEnum;
import kd.tsc.tsrbd.common.utils.PageUtils;
import kd.tsc.tsrbd.common.utils.ResumeDyUtil;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * One plugin serves all three entry forms: the entity name picks the data helper used for the
 * change check, and the form id picks the duration field.
 */
public class StdRsmEntryEdit extends HRCoreBaseBillEdit{
    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();

        // The id may arrive as any type and is parsed from its toString, so a non-numeric value
        // throws NumberFormatException. A missing id leaves "stdrsm" null.
        Object stdRsmIdObj = formShowParameter.getCustomParam("id");
        Long stdRsmId;
        if(stdRsmIdObj == null) {
            stdRsmId = null;
        } else {
            //获取到人才标准的id
            stdRsmId = Long.parseLong(stdRsmIdObj.toString());
        }
        //设置关联的人才标准
        this.getModel().setValue("stdrsm",stdRsmId);
    }

    @Override
    public void afterBindData(EventObject e) {
        //设置提示文件
        ResumeUtil.setPromptInfo(this.getView());
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        // Only the changed date is in the change set, so the other one is read from the data
        // entity. RsmHelper.setDataControlMinMax always gets the current start/end pair.
        if("endingdate".equals(name)){
            Date endingDate = (Date)e.getChangeSet()[0].getNewValue();
            Date startDate = getModel().getDataEntity().getDate("startdate");
            //设置结束时间的范围
            RsmHelper.setDataControlMinMax(startDate,endingDate,this.getView());

        } else if("startdate".equals(name)){
            Date startDate = (Date)e.getChangeSet()[0].getNewValue();
            Date endingDate = getModel().getDataEntity().getDate("endingdate");
            //设置结束时间的范围
            RsmHelper.setDataControlMinMax(startDate,endingDate,this.getView());

        }else if (StringUtils.equals("schoolname", name)) {
            DynamicObject newValue = (DynamicObject) e.getChangeSet()[0].getNewValue();
            //学校被清空时按非“其他学校”处理
            long id = newValue == null ? 0L : newValue.getLong("id");
            TextEdit othschname = (TextEdit) this.getControl("othschname");
            // "othschname" is required only when the selected school's id equals OTHER_SCHOOL_ID;
            // any other school, or none, clears the requirement.
            if(TSTPMStdRsmBizAppConstants.OTHER_SCHOOL_ID.equals(id)) {
                othschname.setMustInput(Boolean.TRUE);
            } else {
                othschname.setMustInput(Boolean.FALSE);
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        IFormView view = this.getView();
        // Status and resume id come from the parent view's show parameters, not this form's. The
        // id must be passed as a Long or the cast fails.
        FormShowParameter parameter = this.getView().getParentView().getFormShowParameter();
        String dataStatus = (String) parameter.getCustomParam("datastatus");
        Long stdRsmId = (Long) parameter.getCustomParam("id");
        String validate = ResumeValidateHelper.validateResumeDetailStatus(stdRsmId, dataStatus);
        // A non-empty message means the resume's status blocks the operation: the error is shown
        // on the main view, the page is closed through PageUtils, and the operation is cancelled.
        if (HRStringUtils.isNotEmpty(validate)) {
            PageUtils.showErrorNotificationAndClosePage(view.getMainView(), view, view.getParentView().getParentView(), validate);
            args.setCancel(true);
            return;
        }
        // Both dates are read before the save branch and feed the date checks and duration at the
        // end of this method.
        Date startDate = getModel().getDataEntity().getDate("startdate");
        Date endingDate = getModel().getDataEntity().getDate("endingdate");
        FormOperate source = (FormOperate)args.getSource();
        String operateKey = source.getOperateKey();
        if(StringUtils.equals("save",operateKey)){
            //获取分录页面信息
            String changePageName = getModel().getDataEntity().getDynamicObjectType().getName();
            //教育经历
            if(HRStringUtils.equals(changePageName, "tsirm_stdeduexp")) {
                long id = Long.parseLong(String.valueOf((Object) getModel().getValue("id")));
                // An id of 0 means the entry has not been stored yet, so there is nothing to
                // compare and the save goes on.
                if (id != 0) {
                    DynamicObject stdEduExp = StandardEducationExpDataHelper.findStdEduExp(id);
                    DynamicObject dataEntity = this.getModel().getDataEntity();
                    DataEntityPropertyCollection properties = getModel().getDataEntity().getDynamicObjectType().getProperties();
                    boolean flag = false;
                    // Every property is compared, with no exclusions. The loop stops at the first
                    // difference.
                    for (IDataEntityProperty property : properties) {
                        String name = property.getName();
                        Object newValue = dataEntity.get(name);
                        Object oldValue = stdEduExp.get(name);
                        flag = ResumeDyUtil.isValueChanged(newValue, oldValue);
                        if (flag) {
                            break;
                        }
                    }
                    // With nothing changed, the save is cancelled, a success message is shown, and
                    // the dirty flag is cleared before closing so the close does not see pending
                    // changes.
                    if (!flag) {
                        args.setCancel(Boolean.TRUE);
                        this.getView().showSuccessNotification(ResManager.loadKDString("保存成功", "IStdRsmService_0", "tsc-tsirm-formplugin"));
                        getModel().setDataChanged(false);
                        this.getView().close();
                    }
                }
            //项目经历
            } else if(HRStringUtils.equals(changePageName, "tsirm_stdprjexp")){
                // Same change check as for education, using the stored project experience.
                long id = Long.parseLong(String.valueOf((Object) getModel().getValue("id")));
                if(id != 0) {
                    DynamicObject stdPrjExp = StandardProjectExpDataHelper.findStdPrjExp(id);
                    DynamicObject dataEntity = this.getModel().getDataEntity();
                    DataEntityPropertyCollection properties = getModel().getDataEntity().getDynamicObjectType().getProperties();
                    boolean flag = false;
                    for (IDataEntityProperty property : properties) {
                        String name = property.getName();
                        Object newValue = dataEntity.get(name);
                        Object oldValue = stdPrjExp.get(name);
                        flag = ResumeDyUtil.isValueChanged(newValue, oldValue);
                        if (flag) {
                            break;
                        }
                    }
                    if (!flag) {
                        args.setCancel(Boolean.TRUE);
                        this.getView().showSuccessNotification(ResManager.loadKDString("保存成功", "IStdRsmService_0", "tsc-tsirm-formplugin"));
                        getModel().setDataChanged(false);
                        this.getView().close();
                    }
                }
                //工作经历
            } else if(HRStringUtils.equals(changePageName, "tsirm_stdworkexp")){
                // Same change check as for education, using the stored work experience.
                long id = Long.parseLong(String.valueOf((Object) getModel().getValue("id")));
                if(id != 0) {
                    DynamicObject stdWorkExp = StandardWorkExpDataHelper.findStdWorkExp(id);
                    DynamicObject dataEntity = this.getModel().getDataEntity();
                    DataEntityPropertyCollection properties = getModel().getDataEntity().getDynamicObjectType().getProperties();
                    boolean flag = false;
                    for (IDataEntityProperty property : properties) {
                        String name = property.getName();
                        Object newValue = dataEntity.get(name);
                        Object oldValue = stdWorkExp.get(name);
                        flag = ResumeDyUtil.isValueChanged(newValue, oldValue);
                        if (flag) {
                            break;
                        }
                    }
                    if (!flag) {
                        args.setCancel(Boolean.TRUE);
                        this.getView().showSuccessNotification(ResManager.loadKDString("保存成功", "IStdRsmService_0", "tsc-tsirm-formplugin"));
                        getModel().setDataChanged(false);
                        this.getView().close();
                    }
                }
            }
        }
       // These date checks run for any operation key once both dates are set, not only for save.
       if(null != startDate && null != endingDate){
           //校验结束时间并提示
           this.checkEndingDate(startDate,endingDate, Boolean.TRUE);
           //校验日期的合法性
           if(!ResumeUtil.comPareDate(startDate,endingDate)){
               args.setCancel(Boolean.TRUE);
           }
           //计算并且保存持续时间的字段
           int totalDay = ResumeUtil.calculateDuration(startDate, endingDate);
           String field = ResumeEntryFieldEnum.getFieldKeyByPageKey(this.getView().getFormShowParameter().getFormId());
           if(HRStringUtils.isNotEmpty(field)){
               getModel().setValue(field,totalDay);
           }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if(StringUtils.equals("save",operateKey)) {
            // A save counts as done only when at least one primary key succeeded.
            List<Object> successPkIds = afterDoOperationEventArgs.getOperationResult().getSuccessPkIds();
            if (successPkIds != null && successPkIds.size() > 0) {
                Long stdrsm = getModel().getDataEntity().getLong("stdrsm");

                // The head template view id is read from the grandparent view's page cache under
                // "tsirm_head_templatepageid". The view is refreshed and sent to the client before
                // this page closes.
                String headTemplatePageId = this.getView().getParentView().getParentView().getPageCache().get("tsirm_head_templatepageid");
                IFormView headTemplateView = this.getView().getView(headTemplatePageId);
                headTemplateView.invokeOperation("refresh");
                this.getView().sendFormAction(headTemplateView);
                this.getView().close();
            }
        }
    }

    /**
     * 日期合法性检查
     * @param startDate
     * @param endingDate
     * @param isShowTip
     */
    private void checkEndingDate(Date startDate, Date endingDate, Boolean isShowTip) {
        // If ResumeUtil.comPareDate rejects the pair, "endingdate" gets an error tip whose text
        // requires the end to be on or after the start, plus a notification when isShowTip is
        // true. Otherwise a success tip replaces any earlier error on that field.
        Boolean startDateIsBeforeEndingDate = ResumeUtil.comPareDate(startDate,endingDate);

        if(!startDateIsBeforeEndingDate){
            this.getView().showFieldTip(ResumeUtilsHelper.createFieldTip(ResManager.loadKDString("结束时间必须大于等于开始时间", "StdRsmEntryEdit_0",
                    "tsc-tsirm-formplugin",new Object[0]),"endingdate"));
            if(isShowTip){
                this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“结束时间”。", "StdRsmEntryEdit_1",
                        "tsc-tsirm-formplugin",new Object[0]));
            }
        }else {
            FieldTip fieldTip = new FieldTip();
            fieldTip.setFieldKey("endingdate");
            fieldTip.setSuccess(Boolean.TRUE);
            this.getView().showFieldTip(fieldTip);
        }
    }

}
