/*
 * Runs the add/edit form for a recruitment position. It checks the license when the form opens and
 * before any submit. It walks the user through the recruitment plan, basic info and management
 * info tabs with next and previous buttons, and changes which buttons show on each tab. It limits
 * the administrative organization picker to organizations the user may manage. A copyId custom
 * parameter makes the first data binding copy data through an SDK extension point and show the
 * source's attachments. The first save consumes that copyId. After a successful save or submit,
 * the form opens the read-only position view, either in place (modify mode) or in a new tab.
 */
package kd.tsc.tsirm.formplugin.web.position;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FieldTip;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sdk.tsc.tsirm.extpoint.position.IDynamicObjectCopyService;
import kd.tsc.tsirm.business.domain.position.service.PositionBaseInfoCopyService;
import kd.tsc.tsirm.business.domain.position.service.PositionBillDataHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionManageService;
import kd.tsc.tsirm.business.domain.position.service.permission.PositionPermService;
import kd.tsc.tsirm.business.license.TSIRMCertCommonHelper;
import kd.tsc.tsirm.business.license.VerifyCertTypeEnum;
import kd.tsc.tsirm.common.constants.position.PositionConstants;
import kd.tsc.tsrbd.business.domain.rule.helper.RuleBizHelper;
import kd.tsc.tsrbd.common.utils.PageUtils;
import kd.tsc.tsrbs.common.utils.CodeRuleUtils;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Registers itself in registerListener as the listener for tab switching and for the organization
 * pickers, so tabSelected, beforeF7Select and afterF7Select are reached through those
 * registrations.
 */
public class PositionAddEdit extends HRDataBaseEdit implements TabSelectListener,BeforeF7SelectListener, AfterF7SelectListener {
    private static final Log log = LogFactory.getLog(PositionAddEdit.class);

    /**
     * 下一步导航按钮
     */
    private static final String NEXT_STEP_BUTTON = "nextbutton";
    /**
     * 上一步导航按钮
     */
    private static final String LAST_STEP_BUTTON = "lastbutton";
    /**
     * 暂存按钮
     */
    private static final String SAVE_TEMP = "savetemp";
    /**
     * 子工具栏面试官肖像画
     */
    private static final String BAR_PORTRAIT = "bar_portrait";

    /**
     * 子工具栏保存/提交按钮
     */
    private static final String SUBMIT_ACTIVE = "submitactive";
    /**
     * 主Tab 名字
     */
    private static final String TAB_NAME = "tabap";

    /**
     * 基本信息Tab
     */
    private static final String TAB_BASE_MSG = "basemsg";

    /**
     * 管理信息Tab
     */
    private static final String TAB_MANAGE_MSG = "managemsg";

    /**
     * 招聘计划Tab
     */
    private static final String TAB_RECPLAN = "recplan";

    /**
     * 单据详情显示section/编辑section
     */
    private static final String SIMPLE_TYPE = "simpletype";

    /**
     * 保存并提交按钮
     */
    private static final String SAVE_COMMIT = "saveandcommit";

    /**
     * 保存按钮
     */
    private static final String SAVE = "savewithoutvail";

    private static final String CACHE_KEY_TSRPM_REQPLAN = "tsrpm_reqplan";
    /**
     * 缓存的F7中选中的行政组织ID集合
     */
    private static final String CACHE_KEY_F7SELECTADMINORGIDLIST = "f7SelectAdminOrgIdList";

    private static final String CLOUDID = "hrmp";
    private static final String HRCS = "hrcs";
    private static final String SERVICENAME = "IHRCSStrategyService";
    private static final String HRBU = "hrbu";
    private static final Long ORGNUMBER = 1280L;

    @Override
    public void preOpenForm(PreOpenFormEventArgs event) {
        super.preOpenForm(event);
        // The license check runs only if an earlier handler has not already cancelled opening.
        // Only a FORBIDDEN result cancels here; WARNING and EXCEED results are shown later, in
        // afterCreateNewData, as a tip.
        if(!event.isCancel()){
            log.info("PositionAddEdit.preOpenForm");
            Map<String, Object> verifyCert = TSIRMCertCommonHelper.verifyCert("2+TXFE9NU13A", "tsirm_stdrsm");
            // The check result can be an empty map or lack infoType, and then nothing is blocked.
            if(!verifyCert.isEmpty() && verifyCert.containsKey("infoType")){
                String infoType = (String)verifyCert.get("infoType");
                if(VerifyCertTypeEnum.FORBIDDEN.getValue().equals(infoType)) {
                    event.setCancelMessage((String)verifyCert.get("message"));
                    event.setCancel(true);
                }
            }
        }

        // The caption is set even when opening was cancelled above; a blank caption gets the
        // localized default title.
        String caption = event.getFormShowParameter().getCaption();
        if (StringUtils.isBlank(caption)) {
            event.getFormShowParameter().setCaption(ResManager.loadKDString("新增招聘职位", "PositionAddEdit_0", "tsc-tsrbs-formplugin", new Object[0]));
        } else {
            event.getFormShowParameter().setCaption(caption);
        }
        // 设置首次打开标识
        event.getFormShowParameter().setCustomParam("isFirstOpen", "1");
    }


    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        log.info("PositionAddEdit.afterCreateNewData.begin");
        // A FORBIDDEN result has already stopped the form in preOpenForm, so only WARNING and
        // EXCEED are left to surface as a non-blocking tip for new data.
        Map<String, Object> verifyCert = TSIRMCertCommonHelper.verifyCert("2+TXFE9NU13A", "tsirm_stdrsm");
        if(!verifyCert.isEmpty() && verifyCert.containsKey("infoType")){
            String infoType = (String)verifyCert.get("infoType");
            if(VerifyCertTypeEnum.WARNING.getValue().equals(infoType) || VerifyCertTypeEnum.EXCEED.getValue().equals(infoType)) {
                this.getView().showTipNotification((String)verifyCert.get("message"));
            }
        }
        log.info("PositionAddEdit.afterCreateNewData.end");
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // 第一次打开时，隐藏上一步按钮
        showControl(LAST_STEP_BUTTON,false);
        // 第一次打开时，隐藏面试官肖像画按钮
        showControl(BAR_PORTRAIT,false);
        // 第一次打开时，显示保存/提交
        showControl("bar_submit",true);
        // 设置当前页面数据为未改变
        getModel().setDataChanged(false);
        String copyId = (String) this.getView().getFormShowParameter().getCustomParam("copyId");
        // copyId can only be present here on the first binding, because beforeBindData clears it
        // on every later binding.
        if(HRStringUtils.isNotEmpty(copyId)){
            // 获取复制服务sdk扩展点
            HRPluginProxy<IDynamicObjectCopyService> proxy = HRPlugInProxyFactory.create(new PositionBaseInfoCopyService(), IDynamicObjectCopyService.class, "kd.sdk.tsc.tsirm.extpoint.position.IDynamicObjectCopyService",null);
            // 通过sdk扩展点复制数据
            proxy.callAfter(service -> {
                if (service != null) {
                    service.copy(this.getView(),this.getModel());
                }
                return null;
            });
            getModel().setDataChanged(false);
            // 复制功能要支持附件的显示。
            this.setAttachment(copyId);
            // Shows an info-level, success-marked field tip on the creating organization field
            // after a copy.
            FieldTip fieldTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others, "createorg", null);
            fieldTip.setSuccess(true);
            getView().showFieldTip(fieldTip);
        }
        //设置面试官信息
        setInterViewer();
    }

    private void setOrgByRecPlan() {
        // 若基础开关未打开，则直接退出
        if(!PositionConstants.IS_SHOW_RECRUITDEMAND) {
            return;
        }
    }

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // toolbar 事件监听
        addItemClickListeners(NEXT_STEP_BUTTON,LAST_STEP_BUTTON,SAVE_TEMP,SUBMIT_ACTIVE,"bar_submit");
        Tab tab = getView().getControl(TAB_NAME);
        // tab页切换监听
        tab.addTabSelectListener(this);
        // adminorg gets both the before and after picker listeners, while createorg below gets
        // only the before one. Of the two fields, only adminorg reaches afterF7Select through
        // these registrations.
        BasedataEdit adminOrg = (BasedataEdit)this.getControl("adminorg");
        // 行政组织 F7弹出前事件监听
        adminOrg.addBeforeF7SelectListener(this);
        // 行政组织 F7 选中后事件监听
        adminOrg.addAfterF7SelectListener(this);
    
        OrgEdit orgEdit = getView().getControl("createorg");
        // 创建组织 F7弹出前事件监听
        orgEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        // The tab that is active before navigation decides the direction of the next and previous
        // steps.
        String currentTab = ((Tab)this.getView().getControl(TAB_NAME)).getCurrentTab();
        switch(key){
            case NEXT_STEP_BUTTON:
                nextStepButton(currentTab);
                break;
            case LAST_STEP_BUTTON:
                lastStepButton(currentTab);
                break;
            default:
                break;
        }
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String subTabKey = tabSelectEvent.getTabKey();
        // Selecting the recruitment plan tab leaves the buttons as they are. Any tab that is
        // neither recplan nor basemsg gets the management info button layout.
        if(!TAB_RECPLAN.equals(subTabKey)){
            if(TAB_BASE_MSG.equals(subTabKey)){
                setBaseMsgButton();
            }else{
                setManageMsgButton();
            }
        }
        // The default recruitment category is applied again on every tab switch, including the
        // recruitment plan tab.
        PositionManageService.getInstance().setDefaultRecCategory(getView());
    }
    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        // The flag is missing on every binding after the first, so copyId is dropped and a rebind
        // of a copied form does not copy again.
        if(this.getView().getFormShowParameter().getCustomParam("isFirstOpen") == null) {
            getView().getFormShowParameter().setCustomParam("copyId",null);
        }
        // 清除首次打开标识
        getView().getFormShowParameter().setCustomParam("isFirstOpen",null);

        // Caches the show parameter after the custom parameter changes above, so the changed
        // parameters are the ones cached for this page.
        this.getView().cacheFormShowParameter();
        // 将当前单据管理信息中的行政组织存入页面缓存，进行后续校验
        this.setF7SelectAdminOrgIdListInPageCache();
    }

    /**
     * 将当前单据管理信息中的行政组织存入页面缓存，进行后续校验
     */
    private void setF7SelectAdminOrgIdListInPageCache() {
        // 获取当前单据的id
        Long positionId = getModel().getDataEntity().getLong("id");
        // 根据当前单据id获取当前单据所关联的所有招聘计划
        HRBaseServiceHelper recPlanHelper = new HRBaseServiceHelper("tsrpm_recreq_add");
        // Filters the recruitment requirement records by this position's id; a new, unsaved bill
        // has no id yet.
        QFilter qFilter = new QFilter("position", "=", positionId);
        DynamicObject[] posAssociatedRecPlans = PositionConstants.IS_SHOW_RECRUITDEMAND ? recPlanHelper.query("adminorg",new QFilter[] {qFilter}) : null;
        // 获取当前单据所有管理信息的行政组织
        MulBasedataDynamicObjectCollection adminOrgAll = (MulBasedataDynamicObjectCollection)getModel().getValue("adminorgs");
        if(ObjectUtils.isNotEmpty(adminOrgAll)){
            // Ids are collected in row order; for example, rows for organizations 100 and 200
            // store [100, 200], serialized to Base64 under the cache key. With no rows, the
            // existing cache entry is left unchanged.
            List<Long> adminOrgAllIdList = adminOrgAll.stream()
                    .map(adminorg -> adminorg.getDynamicObject("fbasedataid").getLong("id"))
                    .collect(Collectors.toList());
            if(ObjectUtils.isNotEmpty(adminOrgAllIdList)){
                getPageCache().put(CACHE_KEY_F7SELECTADMINORGIDLIST,
                        SerializationUtils.serializeToBase64(adminOrgAllIdList));
            }
        }
    }

    /**
     * Replaces this form in the same container with the read-only view of the saved position. The
     * view gets the bill name as its caption and the operation key as messageFlag.
     */
    private void showPositionViewFromModify(String positionId, String operateKey) {
            BaseShowParameter baseShowParameter = new BaseShowParameter();
            baseShowParameter.setFormId("tsirm_position_view");
            baseShowParameter.getOpenStyle().setShowType(ShowType.InCurrentForm);
            baseShowParameter.setStatus(OperationStatus.VIEW);
            baseShowParameter.setCaption(getModel().getDataEntity().getString("name"));
            // Closing the view form calls back to the PositionList plugin with the action id
            // tsirm_positiontpl.
            baseShowParameter.setCloseCallBack(new CloseCallBack("kd.tsc.tsirm.formplugin.web.position.PositionList", "tsirm_positiontpl"));
            baseShowParameter.setPkId(positionId);
            baseShowParameter.setCustomParam("messageFlag", operateKey);
            this.getView().showForm(baseShowParameter);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        OperationResult operationResult = args.getOperationResult();
        String positionId = getModel().getDataEntity().getString("id");
        // A missing modify parameter counts as false, so only forms explicitly opened for
        // modifying take the in-place branch.
        Boolean modify = (Boolean) this.getView().getFormShowParameter().getCustomParam("modify");
        // In modify mode, the view replaces this form after any of these three keys once the
        // operation succeeds.
        boolean commitOrSave = "savewithoutvail".equals(operateKey)
                || "saveandcommit".equals(operateKey)
                || HRStringUtils.equals("submit",operateKey);
        // In modify mode, a plain save also leaves the edit form. In new mode, only submit and
        // save-and-commit open the view, so a plain save keeps the user on this form.
        if (modify != null && modify && commitOrSave && operationResult.isSuccess()) {
            this.showPositionViewFromModify(positionId, operateKey);
        }else if ((SAVE_COMMIT.equals(operateKey) || HRStringUtils.equals("submit",operateKey))
                && operationResult.isSuccess()) {
            BaseShowParameter baseShowParameter = new BaseShowParameter();
            baseShowParameter.setFormId("tsirm_position_view");
            baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            baseShowParameter.setStatus(OperationStatus.VIEW);
            baseShowParameter.setCaption(getModel().getDataEntity().getString("name"));
            baseShowParameter.setCloseCallBack(new CloseCallBack("kd.tsc.tsirm.formplugin.web.position.PositionList", "tsirm_positiontpl"));
            baseShowParameter.setPkId(positionId);
            baseShowParameter.setCustomParam("messageFlag", operateKey);
            // The page id is built from the position id and, if present, the first recruitment
            // requirement id, so reopening the same combination maps to the same page id.
            baseShowParameter.setPageId(this.getPageId(positionId));
            // For a copied bill, parentViewId points to the view passed as copyParentViewId, and a
            // form action is sent to that view. Otherwise parentViewId points to this form's own
            // parent page.
            String copyParentViewId = (String) this.getView().getFormShowParameter().getCustomParam("copyParentViewId");
            if(HRStringUtils.isNotEmpty(copyParentViewId)){
                baseShowParameter.setCustomParam("parentViewId",copyParentViewId);
                IFormView view = this.getView().getView(copyParentViewId);
                this.getView().sendFormAction(view);
            } else {
                baseShowParameter.setCustomParam("parentViewId",this.getView().getParentView().getPageId());
            }
            this.getView().showForm(baseShowParameter);
            // The edit form closes only after the view has been requested, so the user moves
            // straight from the editor to the new tab.
            this.getView().close();
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        OperateOption operateOption = formOperate.getOption();
        // operationValue is reset to "false" on every operation, before any of the checks below.
        operateOption.setVariableValue("operationValue", "false");
        String operateKey = formOperate.getOperateKey();
        // Only a FORBIDDEN license result blocks submit and save-and-commit. Warnings for these
        // keys were already shown in beforeItemClick.
        if ("submit".equals(operateKey) || SAVE_COMMIT.equals(operateKey)) {
            //资质证书校验
            Map<String, Object> verifyCert = TSIRMCertCommonHelper.verifyCert("2+TXFE9NU13A", "tsirm_stdrsm");
            if(!verifyCert.isEmpty() && verifyCert.containsKey("infoType")){
                if(VerifyCertTypeEnum.FORBIDDEN.getValue().equals(verifyCert.get("infoType"))) {
                    this.getView().showErrorNotification((String)verifyCert.get("message"));
                    args.setCancel(true);
                }
            }
        }
        // 招聘职位提交按钮
        if(HRStringUtils.equals("submit",operateKey) && !PositionBillDataHelper.checkSubmitPerm()){
            args.setCancel(true);
            this.getView().showErrorNotification(ResManager.loadKDString("您没有“我管理的招聘职位申请单”的“提交”的功能权限","PositionAddEdit_0","tsc-tsirm-formplugin",new Object[0]));
        }
        // 招聘职位打开界面提交并审核按钮
        if(HRStringUtils.equals("saveandcommit",operateKey) && !PositionBillDataHelper.checkCommitPerm()){
            args.setCancel(true);
            this.getView().showErrorNotification(ResManager.loadKDString("您没有“我管理的招聘职位申请单”的“提交并生效”的功能权限","PositionAddEdit_0","tsc-tsirm-formplugin",new Object[0]));
        }
        // 招聘职位打开界面提交并审核按钮
        // 招聘职位打开界面保存按钮
        if(SAVE_COMMIT.equals(operateKey) || SAVE.equals(operateKey)){
            // 校验行政组织必填
            Object adminorg = getModel().getValue("adminorg");
            if(adminorg==null){
                this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“行政组织”。","PositionAddEdit_1","tsc-tsirm-formplugin",new Object[0]));
                args.setCancel(true);
                return;
            }

            // 复制功能--设置单据专用复制单据id
            String copyId = (String)getView().getFormShowParameter().getCustomParam("copyId");
            if(HRStringUtils.isNotEmpty(copyId)){
                // A copied bill gets a fresh number from the code rule, and the source id goes
                // into the copyid option variable. copyId is then set to an empty string, so only
                // the first successful save of a copy does this. For example, a second save of the
                // same copy generates no new number.
                CodeRuleUtils.generateOneCodeRule("number","tsirm_position",this.getModel().getDataEntity());
                operateOption.setVariableValue("copyid", copyId);
                getView().getFormShowParameter().setCustomParam("copyId","");
            }
        }
        if(SAVE.equals(operateKey)){
            this.setOrgByRecPlan();
        }
        // Writes the option, with the variables set above, back onto the operation.
        formOperate.setOption(operateOption);
    }

    /**
     * 面试官处理相关
     */
    private void setInterViewer() {
        // A null posInterviewerForm counts as false. Either this flag being true or a source of
        // exactly recreq switches the form to read-only.
        Boolean positionInterviewFlag  = (Boolean)this.getView().getFormShowParameter().getCustomParam("posInterviewerForm");
        String source = (String)getView().getFormShowParameter().getCustomParam("source");
        /*if 面试官
            则隐藏掉基本信息子页签中的按钮（肖像画、备注、草稿、提交）；
            并且隐藏掉子页签中的草稿/提交
            将招聘计划、基本信息以及管理信息都改为只读态。
        */
        if ((positionInterviewFlag != null && positionInterviewFlag)
                || HRStringUtils.isNotEmpty(source) && HRStringUtils.equals(source, "recreq")){
            // 基本信息子页签中的按钮（肖像画、备注、草稿、提交/子页签中的草稿/提交）
            getView().setVisible(Boolean.FALSE,
                    new String[]{"bar_portrait","bar_save","bar_submit","submitactive"}
                    );
            // 将招聘计划、基本信息以及管理信息都改为只读态。
            getView().setEnable(Boolean.FALSE,new String[]{"recplanpanel", "basemsg", "managemsg", "managepanel"});
        }

    }

    /**
     * 招聘需求页签说明：
     * 页签打开后，在根据父页面ID和主键ID确定页签唯一性的前提下，同时要加上如评价引用的招聘需求ID。
     * @param positionId 职位ID
     */
    public String getPageId(String positionId) {
        StringBuilder stringBuilder = new StringBuilder();
        // 根据职位ID和根页面ID生成页面ID
        String pageId = PageUtils.getPageId(positionId, "tsirm", "tsirm_position_view", this.getView().getFormShowParameter().getRootPageId());
        stringBuilder.append(pageId);
        // 获取招聘需求Id
        Object recReqIds = this.getView().getFormShowParameter().getCustomParam("recreqIds");

        // 招聘需求Id为空时，pageId生成规则不变
        if(!HRObjectUtils.isEmpty(recReqIds)) {
            List<Long> idList = (List<Long>) recReqIds;
            if(idList.size() != 0){
                stringBuilder.append(idList.get(0));
            }
        }
        return stringBuilder.toString();
    }
    /**
     * 基础信息Tab按钮设置
     */
    private void setBaseMsgButton(){
        showControl(NEXT_STEP_BUTTON,true);
        // The previous button shows on the basic info tab only when the recruitment plan tab is in
        // use, because that is the only step before it.
        showControl(LAST_STEP_BUTTON,PositionConstants.IS_SHOW_RECRUITDEMAND ? true : false);
        showControl(BAR_PORTRAIT,true);
        showControl(SUBMIT_ACTIVE,true);
        showControl("bar_submit",true);
        // 设置面试官信息
        this.setInterViewer();
    }

    /**
     * 管理信息Tab按钮设置
     */
    private void setManageMsgButton(){
        showControl(NEXT_STEP_BUTTON,false);
        showControl(LAST_STEP_BUTTON,true);
        showControl(BAR_PORTRAIT,false);
        String source = (String)this.getView().getFormShowParameter().getCustomParam("source");
        // 特殊处理来源于招聘需求的数据，这部分数据不能修改
        if(!HRStringUtils.isNotEmpty(source) || !HRStringUtils.equals(source, "recreq")){
            Boolean modify = (Boolean) this.getView().getFormShowParameter().getCustomParam("modify");
            // In modify mode, the management tab hides the sub-toolbar save/submit button but
            // keeps bar_submit visible.
            if(modify != null && modify){
                showControl(SUBMIT_ACTIVE,false);
            }else{
                showControl(SUBMIT_ACTIVE,true);
            }
            showControl("bar_submit",true);
        }
    }

    /**
     * 下一步导航按钮事件
     * @param currentTab 页签Key
     */
    private void nextStepButton(String currentTab) {
        // From the recruitment plan tab, next goes to basic info. From any other tab, including
        // management info itself, it goes to management info.
        if(TAB_RECPLAN.equals(currentTab)){
            // 跳转到页签基础信息
            showNavigation(TAB_BASE_MSG);
        }else{
            // 跳转到页签管理信息
            showNavigation(TAB_MANAGE_MSG);
        }
    }

    private void lastStepButton(String currentTab) {
        // From basic info, previous goes back only when the recruitment plan tab is in use, and
        // otherwise does nothing. From any other tab it returns to basic info.
        if(TAB_BASE_MSG.equals(currentTab)){
            if(PositionConstants.IS_SHOW_RECRUITDEMAND) {
                showNavigation(TAB_RECPLAN);
            }
        }else{
            showNavigation(TAB_BASE_MSG);
        }
    }

    /**
     * 复制功能 - 设置附件
     * @param copyId 被复制的单据Id
     */
    private void setAttachment(String copyId) {

        AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanelap");
        // Reads the attachments that the source bill holds under the tsirm_positiontpl form and
        // binds them to the same panel key on this form.
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("tsirm_positiontpl", copyId, "attachmentpanelap");
        attachmentPanel.bindData(attachments);
    }

    /**
     * 页面跳转:默认主页签跳转
     * @param tabName 跳转目标tab页名称
     */
    private void showNavigation(String tabName) {
        Tab tab = getView().getControl(TAB_NAME);
        tab.activeTab(tabName);
    }

    /**
     * 控制按钮的显示与隐藏
     * @param controlName 控件名称,传的是控件的id
     */
    private void showControl(String controlName,Boolean ifShow){
        // 设置控件的显示状态
        this.getView().setVisible(ifShow, controlName);
    }

    /**
     * 提取字段
     * @param positionDyn 字段所在的DynamicObject对象
     * @param copyVal 字段名称列表
     */
    public void setValByDyn(DynamicObject positionDyn, List<String> copyVal) {
        // A null field list does nothing. Otherwise each named field is copied by the same name
        // from positionDyn into this model, in list order.
        if(copyVal == null){
            return;
        }
        copyVal.forEach(val->getModel().setValue(val,positionDyn.get(val)));
    }

    /**
     * F7页面弹出前事件
     *
     * @param beforeF7SelectEvent
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String property = beforeF7SelectEvent.getProperty().getName();
        if("adminorg".equals(property)){//行政组织
            List<QFilter> customQFilters = beforeF7SelectEvent.getCustomQFilters();
            if (PositionConstants.IS_SHOW_RECRUITDEMAND) {

            }
            // Without access to all organizations, the picker gets an id-in filter for the
            // organizations the user may use. With full access, no filter is added.
            AuthorizedOrgResult authorizedOrgResult = PositionPermService.getInstance(null).getPositionHasPermAdminOrgs();
            if (!authorizedOrgResult.isHasAllOrgPerm()) {
                customQFilters.add(new QFilter("id", "in", authorizedOrgResult.getHasPermOrgs()));
            }
        }else if("createorg".equals(property)){
            // The creating organization picker receives the current user's organizations as its
            // range custom parameter.
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("range", RuleBizHelper.getOrgByUserId());
        }
    }

    /**
     * F7页面关闭后事件
     *
     * @param afterF7SelectEvent
     */
    @Override
    public void afterF7Select(AfterF7SelectEvent afterF7SelectEvent) {
        String name = ((BasedataEdit) afterF7SelectEvent.getSource()).getProperty().getName();
        if("adminorg".equals(name)){//行政组织
            //行政组织 >> 管理信息
            DynamicObject adminorg = (DynamicObject) this.getModel().getValue("adminorg");
            // “行政组织”不为空时，“管理信息”会默认带出对应行政组织
            if(adminorg!=null){
                // The single selected organization replaces the whole management info list, and
                // clearing the selection clears that list too.
                String[] ids = {adminorg.getString("id")};
                this.getModel().setValue("adminorgs",ids);
            }else {
                this.getModel().setValue("adminorgs",null);
            }
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String operationKey = evt.getOperationKey();
        /**
         * 1.提交/提交并生效响应
         */
        if("submit".equals(operationKey) || SAVE_COMMIT.equals(operationKey)) {
            //资质证书校验
            Map<String, Object> verifyCert = TSIRMCertCommonHelper.verifyCert("2+TXFE9NU13A", "tsirm_stdrsm");
            if(!verifyCert.isEmpty() && verifyCert.containsKey("infoType")){
                String infoType = (String)verifyCert.get("infoType");
                if(VerifyCertTypeEnum.WARNING.getValue().equals(infoType) || VerifyCertTypeEnum.EXCEED.getValue().equals(infoType)) {
                    this.getView().showTipNotification((String)verifyCert.get("message"));
                }

            }
        }
    }
}
