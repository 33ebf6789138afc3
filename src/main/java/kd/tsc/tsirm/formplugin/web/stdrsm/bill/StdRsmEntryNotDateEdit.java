/*
 * Form plugin for editing one entry of a standard resume, such as a language-ability or relation
 * record, in a child page. New entries are linked to the resume id the page was opened with.
 * Before any operation, the resume's state is checked using the parent page's parameters, and a
 * failing check shows an error and closes the pages. Saving an existing language-ability or
 * relation entry with no changed field is cancelled but reported as successful. A real save
 * refreshes the head template page, found through the grandparent page's cache, and closes this
 * page. Phone values are checked on change and on the save button.
 */
package kd.tsc.tsirm.formplugin.web.stdrsm.bill;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tsirm.business.domain.stdrsm.helper.ResumeValidateHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardLangAblDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardRelationWorkDataHelper;
import kd.tsc.tsirm.common.constants.rsm.sr.SrRsmKDString;
import kd.tsc.tsrbd.common.utils.PageUtils;
import kd.tsc.tsrbd.common.utils.ResumeDyUtil;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;

import org.apache.commons.lang3.StringUtils;

public class StdRsmEntryNotDateEdit extends HRCoreBaseBillEdit {

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object stdRsmIdObj = formShowParameter.getCustomParam("id");
        // The id parameter may arrive as any object type, so it is parsed from its text; when the
        // parameter is absent, stdrsm is set to null.
        Long stdRsmId= stdRsmIdObj==null?null:Long.parseLong(stdRsmIdObj.toString());
        this.getModel().setValue("stdrsm", stdRsmId);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        String formId = this.getView().getFormShowParameter().getFormId();
        // Only the language-ability form has the certificate score field, so other forms using
        // this plugin skip this step.
        if (StringUtils.equals("tsirm_stdlangabl", formId)) {
            //语言能力--语言证书成绩：0清空
            Object langScore = this.getModel().getDataEntity().get("langcertscore");
            // compareTo ignores scale, so a stored 0 or 0.00 both count as zero and the field is
            // shown empty instead of as a zero score.
            if (langScore != null && new BigDecimal(langScore.toString()).compareTo(BigDecimal.ZERO) == 0) {
                this.getModel().setValue("langcertscore", null);
            }
        }
    }

    /**
     * 判断是否允许编辑
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        IFormView view = this.getView();
        // The resume id and data status come from the parent page, not this one, and the check
        // runs before the operation key is read, so it covers every operation, not only save.
        FormShowParameter parameter = this.getView().getParentView().getFormShowParameter();
        String dataStatus = (String) parameter.getCustomParam("datastatus");
        Long stdRsmId = (Long) parameter.getCustomParam("id");
        String validate = ResumeValidateHelper.validateResumeDetailStatus(stdRsmId, dataStatus);
        // A non-empty message means the resume may not be edited in its current state; the main,
        // current and grandparent views go to the helper that shows the message and closes the
        // page, and the operation is cancelled.
        if (HRStringUtils.isNotEmpty(validate)) {
            PageUtils.showErrorNotificationAndClosePage(view.getMainView(), view, view.getParentView().getParentView(), validate);
            args.setCancel(true);
            return;
        }

        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        if (StringUtils.equals("save", operateKey)) {
            // The entity type name tells which child form is being saved; only the
            // language-ability and relation forms get the no-change check, and any other form
            // saves normally.
            String changePageName=this.getModel().getDataEntity().getDynamicObjectType().getName();
                if(HRStringUtils.equals(changePageName,"tsirm_stdlangabl")){
                    long id = Long.parseLong(String.valueOf(this.getModel().getValue("id")));
                    // An id of 0 means the entry has not been stored yet, so there is no stored
                    // record to compare with and the save goes ahead.
                    if (id != 0) {
                        // 标准简历的语言能力中的数据
                        DynamicObject stdEduExp = StandardLangAblDataHelper.findStdEduExp(id);
                        DynamicObject dataEntity = this.getModel().getDataEntity();
                        DataEntityPropertyCollection properties = this.getModel().getDataEntity().getDynamicObjectType().getProperties();
                        boolean flag = false;
                        // Each property of the entity type is compared between the edited data and
                        // the stored record; the loop stops at the first difference, so flag ends
                        // true exactly when at least one field changed.
                        for (IDataEntityProperty property : properties) {
                            String name = property.getName();
                            Object newValue = dataEntity.get(name);
                            Object oldValue = stdEduExp.get(name);
                            flag = ResumeDyUtil.isValueChanged(newValue, oldValue);
                            if (flag) {
                                break;
                            }
                        }
                        // 如果没有作过修改
                        if (!flag) {
                            // Cancelling skips writing an unchanged record, yet the user still
                            // sees the success message; clearing the data-changed flag before
                            // closing means the page is no longer treated as having unsaved edits.
                            args.setCancel(Boolean.TRUE);
                            this.getView().showSuccessNotification(ResManager.loadKDString("保存成功", "IStdRsmService_0", "tsc-tsirm-formplugin", new Object[0]));
                            this.getModel().setDataChanged(false);
                            this.getView().close();
                        }
                        return;

                    }}else  if(HRStringUtils.equals(changePageName,"tsirm_stdrelationwork")){
                    long id = Long.parseLong(String.valueOf(this.getModel().getValue("id")));
                    if (id != 0) {
                        // 标准简历的关系人中的数据
                        DynamicObject stdPrjExp = StandardRelationWorkDataHelper.findStdRelationWork(id);
                        DynamicObject dataEntity = this.getModel().getDataEntity();
                        DataEntityPropertyCollection properties = this.getModel().getDataEntity().getDynamicObjectType().getProperties();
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
                        // 如果没有作过修改
                        if (!flag) {
                            // As with language ability, an unchanged relation entry is not written
                            // but is reported as saved, and the page closes.
                            args.setCancel(Boolean.TRUE);
                            this.getView().showSuccessNotification(ResManager.loadKDString("保存成功", "IStdRsmService_0", "tsc-tsirm-formplugin", new Object[0]));
                            this.getModel().setDataChanged(false);
                            this.getView().close();
                        }
                        return;

                    }
            }
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (StringUtils.equals("save", operateKey)) {
            List<Object> successPkIds = afterDoOperationEventArgs.getOperationResult().getSuccessPkIds();
            // Only a save that stored at least one record refreshes the header; a save with no
            // successful ids leaves this page open.
            if (successPkIds != null && successPkIds.size() > 0) {
                Long stdRsmId = this.getModel().getDataEntity().getLong("stdrsm");
                // The head template page id is kept in the grandparent page's cache; refresh is
                // invoked on that page, and sendFormAction pushes the result to the client before
                // this page closes.
                String headTemplatePageId = this.getView().getParentView().getParentView().getPageCache().get("tsirm_head_templatepageid");
                IFormView headTemplateView = this.getView().getView(headTemplatePageId);
                headTemplateView.invokeOperation("refresh");
                this.getView().sendFormAction(headTemplateView);
                this.getView().close();
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
        // Only the phone field is checked here; a blank phone is allowed, and an invalid one gets
        // a field tip while the typed value is kept.
        if("phone".equals(propName)){
            String relationPhone = (String) this.getModel().getDataEntity().getString("phone");
            if (StringUtils.isNotBlank(relationPhone) && !ResumeAnalysisHelper.checkPhone(relationPhone)) {
                String relationTip = SrRsmKDString.phoneError();
                this.getView().showFieldTip(ResumeUtilsHelper.createFieldTip(relationTip, "phone"));
            }
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {

        String key= evt.getItemKey();
        // Only the save toolbar button is handled; every other item returns at once.
        if(!HRStringUtils.equals(key,"bar_save"))
            return;
        DynamicObject dataEntity = this.getModel().getDataEntity();
        IDataEntityProperty property = this.getModel().getProperty("phone");
        // The property lookup covers entry forms that have no phone field. The tip is only shown,
        // and nothing in this method stops the save.
        if(property!=null) {
            String phone = dataEntity.getString("phone");
            if (StringUtils.isNotBlank(phone) && !ResumeAnalysisHelper.checkPhone(phone)) {
                String tip = SrRsmKDString.phoneError();
                this.getView().showFieldTip(ResumeUtilsHelper.createFieldTip(tip, "phone"));
            }
        }
    }
}
