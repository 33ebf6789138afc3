/*
 * Backs a talent-pool quick-resume page on which an operator picks an employee and works on that
 * employee's resume. Each action starts from a button handled in click. The actions bind accounts,
 * pull the personnel file into the resume, load the resume, save edits, deliver to an advert's
 * position, and publish or withdraw the resume. The tsirm_empcv form is embedded in the "baseinfo"
 * container, and its page id is kept in the page cache under "tsirm_empcv". Saving depends on that
 * cached id, so a resume must be loaded before the submit button can do anything. The advert
 * field's default lookup is replaced by a custom modal list, and closedCallBack writes the chosen
 * advert back into the field.
 */
package kd.tsc.tsirm.formplugin.web.talentpool;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sdk.tsc.common.vo.BizResult;
import kd.sdk.tsc.common.vo.KResumeBO;
import kd.sdk.tsc.tsirm.extpoint.cv.DeliveryParam;
import kd.sdk.tsc.tsirm.extpoint.cv.EmpDeliveryTypeEnum;
import kd.tsc.tsirm.business.domain.pc.factory.PCServiceFactory;
import kd.tsc.tsirm.business.domain.pc.helper.EmpCVHelper;
import kd.tsc.tsirm.business.domain.pc.helper.EmpDeliveryHelper;
import kd.tsc.tsirm.business.domain.pc.service.AbstractEmpCVService;
import kd.tsc.tsirm.business.domain.pc.service.PersonInfoService;
import kd.tsc.tsirm.business.domain.pc.service.PersonalCenterService;
import kd.tsc.tsirm.common.enums.pc.PCServiceErrorStatusEnum;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 人才库-便捷简历
 */
public class TsirmSmpleResumePlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    /**
     * Used only by the account-binding branch to log the selected users before they are bound.
     */
    private static final Log logger = LogFactory.getLog(TsirmSmpleResumePlugin.class);
    /**
     * Obtained once when the class loads and shared by every instance of this plugin. All account,
     * resume and delivery calls below go through it.
     */
    private static AbstractEmpCVService empCVService = PCServiceFactory.getEmpCVService();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // These keys must match the branches in click; a button whose key is missing here never
        // reaches click.
        this.addClickListeners("bingemployee", "getemployeedoc", "getemployeecv", "submitbutton", "deliveryposition",
                "openresume", "closeresume");
        final BasedataEdit advertBd = (BasedataEdit) getControl("advert");
        // Registering this plugin makes beforeF7Select run whenever the advert field's lookup is
        // triggered.
        advertBd.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // Both containers stay hidden until the employee-file, employee-resume or delivery actions
        // load content into them and make them visible again.
        this.getView().setVisible(Boolean.FALSE, new String[]{"baseinfo", "deliveryinfo"});
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Cancelling the event stops the platform's own lookup for the field, so only the custom
        // advert list opened next appears.
        beforeF7SelectEvent.setCancel(true);
        openAdvertF7();
    }

    /**
     * Opens a single-select modal lookup over tsirm_adverttplex, hosted in the bos_listf7 list
     * form at 900 by 600 pixels. The choice comes back through closedCallBack.
     */
    private void openAdvertF7() {
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setMultiSelect(false);
        listShowParameter.setBillFormId("tsirm_adverttplex");
        listShowParameter.setFormId("bos_listf7");
        OpenStyle style = new OpenStyle();
        StyleCss cssValue = new StyleCss();
        cssValue.setWidth("900px");
        cssValue.setHeight("600px");
        style.setInlineStyleCss(cssValue);
        style.setShowType(ShowType.Modal);
        listShowParameter.setOpenStyle(style);
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        listShowParameter.setLookUp(true);
        listShowParameter.setShowTitle(false);
        listShowParameter.setCaption(ResManager.loadKDString("广告列表", "TsirmSmpleResumePlugin_16", "tsc-tsirm-formplugin", new Object[0]));
        // The callback has a null action id, and closedCallBack reads any non-empty return data as
        // a row selection from this list.
        listShowParameter.setCloseCallBack(new CloseCallBack(this, null));
        getView().showForm(listShowParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        Object returnData = closedCallBackEvent.getReturnData();
        // Closing the lookup without picking returns nothing, and the advert field keeps its
        // current value.
        if(HRObjectUtils.isEmpty(returnData)){
            return;
        }
        ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection) returnData;
        // Multi-select is off, so the first selected row is the only one; its primary key is read
        // as a Long.
        Long advertId = (Long) listSelectedRows.get(0).getPrimaryKeyValue();
        // Setting the field by id lets the model load the advert record, which the delivery branch
        // later reads as a DynamicObject.
        this.getModel().setValue("advert",advertId);
    }

    @Override
    public void click(EventObject evt) {
        // The key of the clicked control picks the branch below; a key with no branch does
        // nothing.
        String controlKey = ((Control) evt.getSource()).getKey();
        if ("bingemployee".equals(controlKey)) {
            //绑定员工账号
            Object userObj = this.getModel().getValue("user");
            // The check reads the "user" field, although the message shown speaks of the employee
            // number.
            if (ObjectUtils.isEmpty(this.getView().getModel().getValue("user"))){//account号码为空
                this.getView().showErrorNotification(ResManager.loadKDString("员工编码为空", "TsirmSmpleResumePlugin_4", "tsc-tsirm-formplugin", new Object[0]));
                return;
            }
            // The user field holds several base-data entries; each entry wraps the referenced user
            // record under "fbasedataid", so the loop reads the id from that wrapped record.
            MulBasedataDynamicObjectCollection users = (MulBasedataDynamicObjectCollection) userObj;
            logger.info("TsirmSmpleResumePlugin.click->{}",users);
            // Each selected user is bound in turn. No result is checked and no notification is
            // shown after binding.
            for (int idx = 0; idx < users.size(); idx++) {
                DynamicObject user = users.get(idx);
                long userId = user.getDynamicObject("fbasedataid").getLong("id");
                // 绑定账号
                empCVService.bindAccount(userId);
            }
        } else if ("getemployeedoc".equals(controlKey)) {
            if (Objects.isNull(this.getView().getModel().getValue("employeenumber"))) {
                this.getView().showErrorNotification(ResManager.loadKDString("员工编码为空", "TsirmSmpleResumePlugin_4", "tsc-tsirm-formplugin", new Object[0]));
                return;
            }
            DynamicObject userDt = (DynamicObject) this.getView().getModel().getValue("employeenumber");
            // The id of the selected employee record is used as the user id for every service call
            // in this branch.
            Long userId = userDt.getLong("id");
            PersonInfoService personInfoService = new PersonInfoService();
            BizResult bizResult = personInfoService.getPersonInfo(userId);
            if (bizResult.getSuccess() != Boolean.TRUE) {
                // Unknown and unbound accounts both get the bind-first message, and a missing
                // person gets the not-onboarded message. Any other failure code returns without a
                // message.
                if (bizResult.getCode() == PCServiceErrorStatusEnum.ACCOUNT_NOTEXIST.getStatus() || bizResult.getCode() == PCServiceErrorStatusEnum.ACCOUNT_NOTBINDING.getStatus()) {
                    this.getView().showErrorNotification(ResManager.loadKDString("该员工尚未绑定账号，请先绑定员工账号", "TsirmSmpleResumePlugin_3", "tsc-tsirm-formplugin", new Object[0]));
                }else if (bizResult.getCode() == PCServiceErrorStatusEnum.ACCOUNT_NOTFINDPERSON.getStatus()) {
                    this.getView().showErrorNotification(ResManager.loadKDString("该员工未入职", "TsirmSmpleResumePlugin_3", "tsc-tsirm-formplugin", new Object[0]));
                }
                return;
            } else {
                //获取到数据设置界面可见
                this.getView().setVisible(Boolean.TRUE, new String[]{"baseinfo", "deliveryinfo"});
                KResumeBO personInfo = (KResumeBO) bizResult.getData();
                // The existing resume is loaded first so the copied data can be saved under that
                // resume's key.
                Long empCVId = EmpCVHelper.getEmpCVId(userId);
                //把个人档案的数据拷贝到简历的数据上面
                KResumeBO resumeBO = empCVService.getEmpCV(empCVId);
                DynamicObject empCV = resumeBO.getData();
                // Fields from the personnel file overwrite the matching fields of the loaded
                // resume.
                HRDynamicObjectUtils.copy(personInfo.getData(), empCV);
                //把id设回
                empCV.set("id",empCVId);
                resumeBO.setData(empCV);
                // Entry collections are taken as a whole from the personnel file, so the resume's
                // collections are replaced rather than merged.
                resumeBO.setDynCollMap(personInfo.getDynCollMap());
                //覆盖简历数据
                EmpCVHelper.saveEmpCV(resumeBO);
                // The form is loaded after the save, so the embedded page shows the data that was
                // just written.
                loadEmployeeCV(empCVId);
            }
        } else if ("getemployeecv".equals(controlKey)) {
            if (Objects.isNull(this.getView().getModel().getValue("employeenumber"))) {
                this.getView().showErrorNotification(ResManager.loadKDString("员工编码为空", "TsirmSmpleResumePlugin_4", "tsc-tsirm-formplugin", new Object[0]));
                return;
            }
            DynamicObject userDt = (DynamicObject) this.getView().getModel().getValue("employeenumber");
            Long userId = userDt.getLong("id");
            // The binding record is looked up with only its "account" field; a null result means
            // the employee has no bound account.
            DynamicObject rel = EmpCVHelper.queryEmpCVRel("account", userId);
            if (rel == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("该员工尚未绑定账号，请先绑定员工账号", "TsirmSmpleResumePlugin_3", "tsc-tsirm-formplugin", new Object[0]));
                return;
            }
            Long cvId = EmpCVHelper.getEmpCVId(userId);
            KResumeBO resumeBO = empCVService.getEmpCV(cvId);
            // When no resume is found, nothing is shown and no message appears.
            if(resumeBO!=null){
                this.getView().setVisible(Boolean.TRUE, new String[]{"baseinfo", "deliveryinfo"});
                // The resume is loaded into "baseinfo", and its delivery records are listed in
                // "deliveryinfo".
                loadEmployeeCV(resumeBO.getData().getLong("id"));
                getDeliveryRecords(cvId);
            }
        } else if ("submitbutton".equals(controlKey)) {
            if (Objects.isNull(this.getView().getModel().getValue("employeenumber"))) {
                this.getView().showErrorNotification(ResManager.loadKDString("员工编码为空", "TsirmSmpleResumePlugin_4", "tsc-tsirm-formplugin", new Object[0]));
                return;
            }
            // The page id was cached by loadEmployeeCV. Without a loaded resume, no child view is
            // found and this branch stops with the message below.
            IFormView empcvView = this.getView().getView((String) getPageCache().get("tsirm_empcv"));
            if (empcvView == null){//未获取到简历信息
                this.getView().showErrorNotification(ResManager.loadKDString("请先获取员工简历信息", "TsirmSmpleResumePlugin_14", "tsc-tsirm-formplugin", new Object[0]));
                return;
            }
            // The true argument asks for the entity together with its entry rows, taken from the
            // embedded form with the operator's edits.
            DynamicObject empcvDy = empcvView.getModel().getDataEntity(true);
            KResumeBO resumeBO = new KResumeBO();
            // Only the main data is set, so no entry collection map goes with this update.
            resumeBO.setData(empcvDy);
            BizResult bizResult= PersonalCenterService.getInstance().updateCV(resumeBO);
            if (bizResult.getSuccess()==Boolean.TRUE){
                this.getView().showSuccessNotification(ResManager.loadKDString("保存简历成功", "TsirmSmpleResumePlugin_6", "tsc-tsirm-formplugin", new Object[0]));
            }else {
                this.getView().showErrorNotification(ResManager.loadKDString("保存简历失败", "TsirmSmpleResumePlugin_7", "tsc-tsirm-formplugin", new Object[0]));
            }
        } else if ("deliveryposition".equals(controlKey)) {
            // The advert is checked before the employee, so with both empty the operator sees the
            // position message first.
            if (Objects.isNull(this.getView().getModel().getValue("advert"))) {
                this.getView().showErrorNotification(ResManager.loadKDString("职位编码为空", "TsirmSmpleResumePlugin_5", "tsc-tsirm-formplugin", new Object[0]));
                return;
            }
            if (Objects.isNull(this.getView().getModel().getValue("employeenumber"))) {
                this.getView().showErrorNotification(ResManager.loadKDString("员工编码为空", "TsirmSmpleResumePlugin_4", "tsc-tsirm-formplugin", new Object[0]));
                return;
            }
            DynamicObject advertDt = (DynamicObject) this.getView().getModel().getValue("advert");
            Long advertDtId = advertDt.getLong("id");
            // The advert picked is a tsirm_adverttplex row.
            HRBaseServiceHelper serviceHelper=new HRBaseServiceHelper("tsirm_adverttplex");
            // Only the "position" field of the advert is loaded. If the advert row no longer
            // exists, the branch returns without a message.
            DynamicObject advert = serviceHelper.queryOne("position", advertDtId);
            if (advert == null) {
                return;
            }
            Long positionId = advert.getLong("position.id");
            DynamicObject userDt = (DynamicObject) this.getView().getModel().getValue("employeenumber");//查员工
            Long userId = userDt.getLong("id");//id
            //获取员工简历id
            Long cvId = EmpCVHelper.getEmpCVId(userId);
            //投递职位
            DeliveryParam deliveryParam=new DeliveryParam(userId,positionId, advertDtId, cvId, EmpDeliveryTypeEnum.DELIVTYPE_POSITION);
            BizResult bizResult = empCVService.deliveryCV(deliveryParam);
            if (bizResult.getSuccess()==Boolean.TRUE){
                this.getView().showSuccessNotification(ResManager.loadKDString("投递职位成功", "TsirmSmpleResumePlugin_8", "tsc-tsirm-formplugin", new Object[0]));
                // After a successful delivery, the resume and its delivery list are reloaded so
                // the new delivery record appears in "deliveryinfo".
                this.getView().setVisible(Boolean.TRUE, new String[]{"baseinfo", "deliveryinfo"});
                KResumeBO resumeBO = empCVService.getEmpCV(cvId);
                if(resumeBO!=null){
                    this.getView().setVisible(Boolean.TRUE, new String[]{"baseinfo", "deliveryinfo"});
                    loadEmployeeCV(resumeBO.getData().getLong("id"));
                    getDeliveryRecords(cvId);
                }
            }else {
                // Only account failures get a specific message here; every other failure code, a
                // missing person included, shows the generic delivery failure.
                if (bizResult.getCode() == PCServiceErrorStatusEnum.ACCOUNT_NOTEXIST.getStatus() || bizResult.getCode() == PCServiceErrorStatusEnum.ACCOUNT_NOTBINDING.getStatus()) {
                    this.getView().showErrorNotification(ResManager.loadKDString("该员工尚未绑定账号，请先绑定员工账号", "TsirmSmpleResumePlugin_3", "tsc-tsirm-formplugin", new Object[0]));
                } else {
                    this.getView().showErrorNotification(ResManager.loadKDString("投递职位失败", "TsirmSmpleResumePlugin_9", "tsc-tsirm-formplugin", new Object[0]));
                }
            }
        }else if ("openresume".equals(controlKey)) {
            if (Objects.isNull(this.getView().getModel().getValue("employeenumber"))) {
                this.getView().showErrorNotification(ResManager.loadKDString("员工编码为空", "TsirmSmpleResumePlugin_4", "tsc-tsirm-formplugin", new Object[0]));
                return;
            }
            DynamicObject userDt = (DynamicObject) this.getView().getModel().getValue("employeenumber");//查员工
            Long userId = userDt.getLong("id");//id
            //获取员工简历id
            Long cvId = EmpCVHelper.getEmpCVId(userId);
            // Publishing goes through the same delivery call as applying for a position, with the
            // open-resume type and the resume id set separately.
            DeliveryParam deliveryParam=new DeliveryParam(EmpDeliveryTypeEnum.DELIVTYPE_OPENCV, userId);
            deliveryParam.setCvId(cvId);
            BizResult bizResult = empCVService.deliveryCV(deliveryParam);
            if (bizResult.getSuccess()==Boolean.TRUE){
                this.getView().showSuccessNotification(ResManager.loadKDString("公开简历成功", "TsirmSmpleResumePlugin_10", "tsc-tsirm-formplugin", new Object[0]));
            }else {
                // The failure codes map the same way as in the withdraw branch below: account
                // problems, a missing personnel file, or a generic failure.
                if (bizResult.getCode() == PCServiceErrorStatusEnum.ACCOUNT_NOTEXIST.getStatus() || bizResult.getCode() == PCServiceErrorStatusEnum.ACCOUNT_NOTBINDING.getStatus()) {
                    this.getView().showErrorNotification(ResManager.loadKDString("该员工尚未绑定账号，请先绑定员工账号", "TsirmSmpleResumePlugin_3", "tsc-tsirm-formplugin", new Object[0]));
                }else if (bizResult.getCode() == PCServiceErrorStatusEnum.ACCOUNT_NOTFINDPERSON.getStatus()) {
                    this.getView().showErrorNotification(ResManager.loadKDString("账号未找到对应人员档案", "TsirmSmpleResumePlugin_15", "tsc-tsirm-formplugin", new Object[0]));
                } else {
                    this.getView().showErrorNotification(ResManager.loadKDString("公开简历失败", "TsirmSmpleResumePlugin_11", "tsc-tsirm-formplugin", new Object[0]));
                }
            }
        }else if ("closeresume".equals(controlKey)) {
            if (Objects.isNull(this.getView().getModel().getValue("employeenumber"))) {
                this.getView().showErrorNotification(ResManager.loadKDString("员工编码为空", "TsirmSmpleResumePlugin_4", "tsc-tsirm-formplugin", new Object[0]));
                return;
            }
            DynamicObject userDt = (DynamicObject) this.getView().getModel().getValue("employeenumber");//查员工
            Long userId = userDt.getLong("id");//id
            //取消公开员工简历
            BizResult bizResult = empCVService.unPublishedCV(userId);
            if (bizResult.getSuccess()==Boolean.TRUE){
                this.getView().showSuccessNotification(ResManager.loadKDString("取消公开简历成功", "TsirmSmpleResumePlugin_12", "tsc-tsirm-formplugin", new Object[0]));
            }else {
                if (bizResult.getCode() == PCServiceErrorStatusEnum.ACCOUNT_NOTEXIST.getStatus() || bizResult.getCode() == PCServiceErrorStatusEnum.ACCOUNT_NOTBINDING.getStatus()) {
                    this.getView().showErrorNotification(ResManager.loadKDString("该员工尚未绑定账号，请先绑定员工账号", "TsirmSmpleResumePlugin_3", "tsc-tsirm-formplugin", new Object[0]));
                }else if (bizResult.getCode() == PCServiceErrorStatusEnum.ACCOUNT_NOTFINDPERSON.getStatus()) {
                    this.getView().showErrorNotification(ResManager.loadKDString("账号未找到对应人员档案", "TsirmSmpleResumePlugin_15", "tsc-tsirm-formplugin", new Object[0]));
                } else {
                    this.getView().showErrorNotification(ResManager.loadKDString("取消公开简历失败", "TsirmSmpleResumePlugin_13", "tsc-tsirm-formplugin", new Object[0]));
                }
            }
        }
    }

    /**
     * Shows the resume with key pkid, in edit mode, inside the "baseinfo" container. The child
     * page id is then recorded so the submit button can find the view and save its data.
     */
    private void loadEmployeeCV(Long pkid) {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("tsirm_empcv");
        showParameter.getOpenStyle().setTargetKey("baseinfo");
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // The resume is shown editable here; edits to it are saved through "submitbutton".
        showParameter.setStatus(OperationStatus.EDIT);
        showParameter.setPkId(String.valueOf(pkid));
        this.getView().showForm(showParameter);
        // Each call replaces the cached id, so the submit button always saves the resume loaded
        // most recently.
        this.getPageCache().put("tsirm_empcv", showParameter.getPageId());
    }

    /**
     * Shows the delivery records of one resume in the "deliveryinfo" container as a list filtered
     * by record id.
     */
    private void getDeliveryRecords(Long cvId) {
        List<DynamicObject> deliveryRecordsList = EmpDeliveryHelper.getDeliveryRecords(cvId);
        List<Long> deliveryRecordsIds = new ArrayList<>(deliveryRecordsList.size());
        for (DynamicObject deliveryRecords : deliveryRecordsList) {
            deliveryRecordsIds.add(deliveryRecords.getLong("id"));
        }
        // With no delivery records, nothing is opened in "deliveryinfo", and the container keeps
        // whatever it showed before.
        if (deliveryRecordsList.size()>0){
            ListShowParameter listShowParameter = new ListShowParameter();
            listShowParameter.setMultiSelect(false);
            listShowParameter.setBillFormId("tsirm_empdelivery");
            listShowParameter.setFormId("bos_list");
            listShowParameter.getOpenStyle().setTargetKey("deliveryinfo");
            listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            listShowParameter.setShowTitle(false);
            // The filter limits the list to the collected ids. For example, records 101 and 102
            // give the filter id in (101, 102), and the list shows exactly those two rows.
            QFilter qFilter=new QFilter("id","in",deliveryRecordsIds);
            listShowParameter.getListFilterParameter().setFilter(qFilter);
            getView().showForm(listShowParameter);
        }
    }
}
