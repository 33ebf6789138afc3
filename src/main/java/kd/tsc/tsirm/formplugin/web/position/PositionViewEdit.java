/*
 * Drives the read-only detail page of a recruitment position: it fills header labels (name,
 * number, status, candidate counts, published adverts, days to arrival), chooses toolbar
 * visibility from the position and bill statuses, and feeds recruitment-process data as JSON into
 * a custom control. Before binding, initPanel switches the view to VIEW and fills the labels, and
 * updateTabName retitles the page tab. After binding, positionTopInfoInit shows one-shot
 * save/submit notices and sets visibility, then advert permission can hide more panels. Clicks on
 * count labels and process nodes open a filtered candidate file list through openAppFileList.
 * Toolbar operations are gated by a license check and a specific permission, and close/finish/stop
 * flows detour through confirmation dialogs whose callbacks land in closedCallBack.
 */
package kd.tsc.tsirm.formplugin.web.position;

import com.google.common.collect.Maps;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBizService;
import kd.tsc.tsirm.business.domain.advert.service.AdvertPermHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionBillDataHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionBillService;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionHomeDataHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionModelAdapter;
import kd.tsc.tsirm.business.domain.position.service.PositionOperateService;
import kd.tsc.tsirm.business.license.TSIRMCertCommonHelper;
import kd.tsc.tsirm.business.license.VerifyCertTypeEnum;
import kd.tsc.tsirm.common.constants.appfile.AppFileConstants;
import kd.tsc.tsirm.common.constants.appfile.AppFileListConstants;

import org.apache.commons.lang3.StringUtils;

public class PositionViewEdit extends HRDataBaseEdit{
    private final static String KEY_LABELPOSNAME = "labelposname";
    private final static String KEY_LABELPOSNUM = "labelposnum";
    private final static String KEY_LABELSTATUS = "labelstatus";
    private final static String LABEL_STATUS1 = "label_status1";
    private final static String LABEL_STATUS2 = "label_status2";
    private final static String LABEL_STATUS3 = "label_status3";
    public final static String KEY_LABEL_CANDIDATE = "labelcandidate";
    public final static String KEY_LABEL_COMPLETEDATE = "completedate";
    private final static String KEY_BARCOPY = "barcopy";
    private final static String KEY_BARCOPYEDIT = "barcopyedit";
    private final static String KEY_EDITDONOTHINGOP = "edit_donothing";
    private final static String KEY_CHARGEPERLBL = "chargeperlbl";
    private final static String KEY_POSPRIN = "posprin";
    private final static String KEY_ATTACHMENTPANELAP = "attachmentpanelap";
    private final static String KEY_MINIMODECK = "flexpanelap16";
    private final static String KEY_POSITIONBILL = "bar_positionbill";
    private final static String MODIFY_FLEX = "modifyflex";
    private final static String KEY_BARMODIFYADD = "barmodifyadd";
    private final static String KEY_SCELEVEL_LBL = "seclevellbl";
    /**
     * Length of the "lblnnc" prefix on recruit-stage count labels; substring(6) of "lblnnc12345"
     * yields the stage id "12345".
     */
    private static final int STRING_SLPIT_LEN = 6;
    /**
     * Image keys that toggle the position detail panel; only one of the pair is visible at a time,
     * the "open" image showing while the panel is collapsed.
     */
    private static String KEY_POSITION_DETAIL_OPEN = "imageap1";
    private static String KEY_POSITION_DETAIL_CLOSE = "imageap11";
    private static String POSITION_DETAIL_FLEX ="flexpanelap4";
    private static String CHANNEL_ADVERT_TAB = "channeladverttab";
    private static String POSITION_ADVERT_FLEX = "flexpanelap39";
    /**
     * Panels shown in place of each other by loadCustomProcess: the first when the position has no
     * recruitment-process data, the second when it has data.
     */
    private static String POSITION_NO_LINK = "jobprocesspl1";
    private static String POSITION_HAVE_LINK = "jobprocesspl2";

    /**
     * Handles the "processId" event raised by the custom control "customcontrolap"; its non-empty
     * argument is a recruit stage id, so the candidate list opens filtered to that stage for this
     * position and its use organization.
     */
    @Override
    public void customEvent(CustomEventArgs event) {
        if (HRStringUtils.isNotEmpty(event.getEventArgs())
                && HRStringUtils.equals(event.getKey(),"customcontrolap")
                && "processId".equals(event.getEventName())){
            String id = event.getEventArgs();
            Long positionId = (Long) getView().getModel().getDataEntity().getLong("id");
            long useOrgId = PositionDataHelper.getPositionUseOrgIdByPositionId(positionId);
            openAppFileList(positionId.toString(),useOrgId,id,null);
        }

    }
    /**
     * Only statically declared controls are registered here; the dynamic "lblnnc" stage labels get
     * this plugin as click listener when onGetControl builds them.
     */
    @Override
    public void registerListener(EventObject event){
        super.registerListener(event);
        addItemClickListeners("barcopy");
        addClickListeners("labelcandidate","labelispubadv",KEY_POSITION_DETAIL_OPEN, KEY_POSITION_DETAIL_CLOSE, "labelchanged");
    }

    /**
     * initPanel runs before binding so the labels, view status and collapsed/expanded detail state
     * are set before the data reaches the client.
     */
    @Override
    public void beforeBindData(EventObject event){
        super.beforeBindData(event);
        initPanel();
        updateTabName();
    }

    /**
     * Runs after the data is bound; positionTopInfoInit first sets most visibility, then the later
     * steps here can only hide more controls.
     */
    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        positionTopInfoInit();
        Tab tab = this.getView().getControl("tabap");
        // The first tab page is activated on every bind, so a refresh returns the user to it.
        tab.activeTab("tabpageap");
        if (PositionHelper.isPositionSimpleView(getView())){

        }
        String billFormId = (String)this.getView().getFormShowParameter().getCustomParam("billFormId");
        // When the page was opened from the delivery-channel list, the copy-and-edit button is
        // hidden.
        if ("tsirm_position_delivery".equals(billFormId)) {
            this.getView().setVisible(false, KEY_BARCOPYEDIT);
        }
        //根据职位状态控制招募过程&渠道广告的显示与隐藏
        this.getView().setVisible(!isDeaftAndBillwait(),POSITION_DETAIL_FLEX,CHANNEL_ADVERT_TAB);
        //根据有无广告管理权限决定招募过程&职位投递渠道管理&广告投放看板页签的显示===============START===================
        AdvertPermHelper permHelper = AdvertPermHelper.getInstance();
        // This check runs after the status-based visibility line, so without advert view
        // permission the advert panel and channel tab stay hidden whatever the status.
        if (!permHelper.verifyHasAdvViewPerm()){
            this.getView().setVisible(false,POSITION_ADVERT_FLEX,CHANNEL_ADVERT_TAB);
        }
        //根据有无广告管理权限决定招募过程&职位投递渠道管理&广告投放看板页签的显示===============END===================
    }

    /**
     * 待生效
     */
    private boolean isDeaftAndBillwait() {
        String positionStatus = getModel().getDataEntity(true).getString("positionstatus");
        String billStatus = getModel().getDataEntity(true).getString("billstatus");
        if ("B".equals(positionStatus) && (billStatus!=null && ("A".equals(billStatus)))){
            return true;
        }else {
            return false;
        }
    }

    /**
     * The platform asks the plugin for controls it cannot resolve from metadata; any key beginning
     * with "lblnnc" is built here as a Label with this plugin as click listener, which is what
     * lets stage-count clicks reach click().
     */
    @Override
    public void onGetControl(OnGetControlArgs event) {
        super.onGetControl(event);
        if (event.getKey() != null && event.getKey().startsWith("lblnnc")) {
            Label label = new Label();
            label.setKey(event.getKey());
            label.setView(this.getView());
            label.addClickListener(this);
            event.setControl(label);
        }
    }

    /**
     * The position id and its use organization are looked up before branching, so every click,
     * including the detail toggles, performs that lookup.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);

        Control control = (Control) evt.getSource();
        Long positionId = (Long) this.getView().getModel().getDataEntity().getLong("id");
        long useOrgId = PositionDataHelper.getPositionUseOrgIdByPositionId(positionId);
        if (control.getKey().startsWith("lblnnc"))//招募阶段节点人数label
        {
            // Strips the six-character "lblnnc" prefix to get the stage id passed as the stage
            // filter.
            String recruitStageId = control.getKey().substring(STRING_SLPIT_LEN);
            openAppFileList(positionId.toString(),useOrgId,recruitStageId,null);
        }
        else if (KEY_LABEL_CANDIDATE.equals(control.getKey()))//职位下候选人人数点击
        {
            // The count is recomputed rather than read from the label, and a click on a zero count
            // opens nothing.
            Long candidateNum = PositionModelAdapter.getCountBySinglePositionId(positionId);
            if (candidateNum > 0)
            {
                openAppFileList(positionId.toString(),useOrgId,null,null);
            }
        }
        else if ("labelchanged".equals(control.getKey()))//异动候选人人数点击
        {
            Long candidateChangedNum = PositionModelAdapter.getChangedCountBySinglePositionId(positionId);
            if (candidateChangedNum > 0)
            {
                // The non-empty flag "1" makes openAppFileList add the invalid-status filter, so
                // the list shows changed candidates only.
                openAppFileList(positionId.toString(),useOrgId,null,"1");
            }
        }
        else if ("labelispubadv".equals(control.getKey()))//发布广告
        {
            // A positive published-advert count switches to the channel advert tab; with zero the
            // click does nothing.
            long pubAdvNum = Long.parseLong(String.valueOf(this.getModel().getValue("succadvcount")));
            if (pubAdvNum > 0) {
                Tab tab = (Tab) this.getControl("tabap");
                tab.activeTab(CHANNEL_ADVERT_TAB);
            }
        }else if(KEY_POSITION_DETAIL_CLOSE.equals(control.getKey())){

            // Collapses the detail panel and shows the "open" image in its place.
            this.getView().setVisible(Boolean.FALSE,POSITION_DETAIL_FLEX);
            this.getView().setVisible(Boolean.TRUE,KEY_POSITION_DETAIL_OPEN);
        }else if(KEY_POSITION_DETAIL_OPEN.equals(control.getKey())){

            // Expanding reloads the process data, so the custom control shows current figures each
            // time the panel is opened.
            this.getView().setVisible(Boolean.FALSE, KEY_POSITION_DETAIL_OPEN);
            this.getView().setVisible(Boolean.TRUE,POSITION_DETAIL_FLEX);
            loadCustomProcess();
        }
    }

    /**
     * Receives results of the dialogs opened by beforeItemClick ("posoperationconfirm_callback")
     * and of the stop-operation result dialog ("posstopopresult_callback"); any other action id is
     * ignored.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if(HRStringUtils.equals(actionId, "posoperationconfirm_callback")){
            String result = (String)closedCallBackEvent.getReturnData();
            // "yes" closes the position through posclose_notips, shows a success notice only when
            // that operation succeeds, and refreshes the page in both cases.
            if(HRStringUtils.equals(result, "yes")){
                OperationResult operationResult = this.getView().invokeOperation("posclose_notips");
                if(operationResult.isSuccess()){
                    String message = ResManager.loadKDString("职位已关闭","PositionViewEdit_9","tsc-tsirm-formplugin", new Object[0]);
                    this.getView().showSuccessNotification(message);
                }
                this.getView().invokeOperation("refresh");
            }else if(HRStringUtils.equals(result, "closeadv")){
                List<Long> positionIds = Collections.singletonList((Long)this.getModel().getValue("id"));
                ListShowParameter showParameter = new ListShowParameter();
                showParameter.setBillFormId("tsirm_advertstoplist");
                showParameter.setFormId("tsirm_advtreelist");
                showParameter.setCustomParam("positionstatus", "D");
                showParameter.setCustomParam("position", positionIds);
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                this.getView().showForm(showParameter);
            }
        }else if(HRStringUtils.equals(actionId, "posstopopresult_callback")){
            String result = (String)closedCallBackEvent.getReturnData();
            // Opens the same advert stop list as the "closeadv" branch but passes positionstatus
            // "C".
            if(HRStringUtils.equals(result, "yes")){
                ListShowParameter showParameter = new ListShowParameter();
                showParameter.setBillFormId("tsirm_advertstoplist");
                showParameter.setFormId("tsirm_advtreelist");
                showParameter.setCustomParam("positionstatus", "C");
                showParameter.setCustomParam("position", Collections.singletonList(this.getModel().getValue("id")));
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                this.getView().showForm(showParameter);
            }
        }
    }

    /**
     * Runs before a toolbar item's operation; it can only warn about the license here, while a
     * forbidden license is blocked later in beforeDoOperation.
     */
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String itemKey = evt.getItemKey();//标识菜单项支持回传shortcutKey、操作标识、或标识
        String operationKey = evt.getOperationKey();

        //操作前进行授权码校验
        if("copy".equals(operationKey)
                || "posstart_donothing".equals(operationKey)
                || "publishadvert".equals(operationKey) ){
            // For copy, restart and publish-advert, a WARNING or EXCEED result only shows a tip
            // and lets the click continue; an empty result or one without "infoType" shows
            // nothing.
            Map<String,Object> verifyCert= TSIRMCertCommonHelper.verifyCert("2+TXFE9NU13A","tsirm_stdrsm");
            if (!verifyCert.isEmpty() && verifyCert.containsKey("infoType")) {
                String infoType = (String)verifyCert.get("infoType");
                if (VerifyCertTypeEnum.WARNING.getValue().equals(infoType) || VerifyCertTypeEnum.EXCEED.getValue().equals(infoType)) {
                    this.getView().showTipNotification((String)verifyCert.get("message"));
                }
            }
        }

        // Closing or finishing a position that still has published adverts is intercepted: the
        // click is cancelled and a modal confirmation opens, whose answer is handled in
        // closedCallBack; with no published adverts the operation proceeds unchanged.
        if (HRStringUtils.equals(itemKey,"barclosepos") || HRStringUtils.equals(itemKey,"barfinishpos")) {
            List<Long> positionIds = Collections.singletonList((Long)this.getModel().getValue("id"));
            Map<Long,List<DynamicObject>> result = AdvertBizService.getInstance().getPubAdvertByPositionId(positionIds,null);
            if (result.size() > 0) {
                evt.setCancel(true);
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("tsirm_posoperationconfirm");
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                showParameter.setCustomParam("positionIds",positionIds);
                showParameter.setCloseCallBack(new CloseCallBack(this,"posoperationconfirm_callback"));
                this.getView().showForm(showParameter);
            }
        }
    }

    /**
     * Copy buttons open a new position form prefilled from this one; every item click also resets
     * the attachment panel and flexpanelap16 from the edit status.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        IDataModel model = this.getModel();
        if (KEY_BARCOPY.equals(itemKey) || KEY_BARCOPYEDIT.equals(itemKey)) {
            List<Long> orgIds = PositionHomeDataHelper.getHasPermViewOrgs(this.getView().getFormShowParameter());
            DynamicObject positionDyn = this.getModel().getDataEntity(true);
            DynamicObject createOrg = positionDyn.getDynamicObject("createorg");
            // The copy is refused when the position's creating organization is not among the
            // organizations the user may view positions for.
            if (!orgIds.contains(createOrg.getLong("id"))) {
                this.getView().showErrorNotification(ResManager.loadKDString("您没有“招聘职位”的数据权限", "PositionViewEdit_38", "tsc-tsirm-formplugin", new Object[0]));
                return;
            }
            BaseShowParameter formShowParameter = new BaseShowParameter();
            formShowParameter.setFormId("tsirm_position");
            Object pkId = model.getValue("id");
            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            formShowParameter.setCustomParam("copyId", pkId.toString());
            // The copied form receives the page to return to: an explicit "parentViewId" custom
            // parameter wins, otherwise the current parent page id, otherwise nothing.
            String copyParentViewId = (String)this.getView().getFormShowParameter().getCustomParam("parentViewId");
            if (StringUtils.isNotBlank(copyParentViewId)) {
                formShowParameter.setCustomParam("copyParentViewId", copyParentViewId);
            } else if (this.getView().getParentView() != null) {
                formShowParameter.setCustomParam("copyParentViewId", this.getView().getParentView().getPageId());
            }

            this.getView().showForm(formShowParameter);
        }

        // Enable and visibility follow whether the show parameter status is EDIT; initPanel sets
        // VIEW, so on this page they normally end disabled and hidden.
        boolean isEdit = OperationStatus.EDIT.equals(this.getView().getFormShowParameter().getStatus());
        this.getView().setEnable(isEdit, new String[]{"attachmentpanelap"});
        this.getView().setVisible(isEdit, new String[]{"flexpanelap16"});
    }

    /**
     * Second gate for the same three operations: only a FORBIDDEN license result shows an error
     * and cancels, after which the modify-permission check still runs.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();

        //操作前进行授权码校验
        if("copy".equals(operateKey)
                || "posstart_donothing".equals(operateKey)
                || "publishadvert".equals(operateKey) ){
            Map<String,Object> verifyCert= TSIRMCertCommonHelper.verifyCert("2+TXFE9NU13A","tsirm_stdrsm");
            if (!verifyCert.isEmpty() && verifyCert.containsKey("infoType")) {
                String infoType = (String)verifyCert.get("infoType");
                if (VerifyCertTypeEnum.FORBIDDEN.getValue().equals(infoType)) {
                    this.getView().showErrorNotification((String)verifyCert.get("message"));
                    args.setCancel(true);
                }
            }
        }

        checkModifyPositionPerm(operateKey, args);
    }

    /**
     * The "messageFlag" parameter is removed and the show parameter re-cached after every
     * operation, so the refresh that follows does not repeat the save or submit notice from
     * positionTopInfoInit.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);

        getView().getFormShowParameter().getCustomParams().remove("messageFlag");
        getView().cacheFormShowParameter();
        switch (evt.getOperateKey())
        {
            //招聘流程节点全部完成，关闭职位，刷新页面
            case "posclose_donothing":
            case "finish_donothing":
            case "posstart_donothing"://撤回停用成功之后刷新
                this.getView().invokeOperation("refresh");
                break;
            // A successful modify either opens the existing approval bill or a new one, depending
            // on the statuses checked in openPositionBill.
            case "modifyposition":
                openPositionBill(evt);
                break;
            default:
                break;
        }
        // After stopping, the result dialog is shown only when some successfully stopped position
        // still has published adverts; the page is refreshed in every case, even when nothing
        // succeeded.
        if (HRStringUtils.equals(evt.getOperateKey(), "stop_donothing")
        ) {
            OperationResult operationResult = evt.getOperationResult();
            List<Object> successPkIds = operationResult.getSuccessPkIds();
            if (successPkIds.size()>0) {
                List<Long> positionIds = successPkIds.stream().map(id-> (Long)id).collect(Collectors.toList());
                Map<Long,List<DynamicObject>> result = AdvertBizService.getInstance().getPubAdvertByPositionId(positionIds,null);
                if (result.size() > 0) {
                    PositionOperateService.getInstance().showOperationResult(operationResult,this.getView(),this);
                }
            }
            this.getView().invokeOperation("refresh");
        }
    }

    /**
     * Only "modifyposition" is checked; it needs a specific permission item on the position form
     * in this app for the current user, otherwise an error is shown and the operation is
     * cancelled.
     */
    private void checkModifyPositionPerm(String operateKey, BeforeDoOperationEventArgs args) {
        if(HRStringUtils.equals(operateKey,"modifyposition")){
            long currUserId = RequestContext.get().getCurrUserId();
            boolean hasPerm = PermissionServiceHelper.hasSpecificPerm(currUserId,
                    "tsirm"
                    , "tsirm_position",
                    "4715a0df000000ac");
            if (!hasPerm) {
                String message = ResManager.loadKDString("您没有“我管理的招聘职位申请单”的“修改”操作的功能权限，请联系管理员。", "PositionViewEdit_9", "tsc-tsirm-formplugin", new Object[0]);
                this.getView().showErrorNotification(message);
                args.setCancel(true);
            }
        }
    }

    /**
     * Loads the process data for the pk in the show parameter; with no data it records flexVisible
     * TRUE and shows the empty panel, otherwise it records FALSE, shows the linked panel and
     * pushes the data into the custom control.
     */
    private void loadCustomProcess() {
        BaseShowParameter showParameter = (BaseShowParameter) this.getView().getFormShowParameter();

        String pkIdString = String.valueOf(showParameter.getPkId());
        List<Map<String,Object>> data = PositionDataHelper.getRecruprocData(Long.valueOf(pkIdString));

        if (data == null || data.size()== 0){
            showParameter.setCustomParam("flexVisible",Boolean.TRUE);
            this.getView().setVisible(Boolean.TRUE, POSITION_NO_LINK);
            this.getView().setVisible(Boolean.FALSE, POSITION_HAVE_LINK);
        }else {
            showParameter.setCustomParam("flexVisible",Boolean.FALSE);
            this.getView().setVisible(Boolean.FALSE, POSITION_NO_LINK);
            this.getView().setVisible(Boolean.TRUE, POSITION_HAVE_LINK);
            CustomControl customcontrol = this.getControl("customcontrolap");;
            Map customParam = new HashMap(3);

            Gson gson = new Gson();
            String initDataJson;
            if(data == null || data.size() == 0){
                initDataJson = "[]";
            }else {
                // The list of maps is serialized to a JSON array that becomes the control's
                // "initData".
                initDataJson = gson.toJson(data, List.class);
            }

            customParam.put("initData", initDataJson);
            // A fresh random number makes each push differ from the previous one even when
            // initData is unchanged.
            customParam.put("random", new SecureRandom().nextInt() + "");
            customcontrol.setData(customParam);
        }

    }

    /**
     * 打开候选人档案列表
     */
    private void openAppFileList(String positionId,long useOrgId,String recruitStageId,String  flag)
    {
        ListShowParameter showParameter = new ListShowParameter();
        IFormView parentView = getView().getParentView();
        String formId = "tsirm_appfile_viewm";
        // The list entity is chosen from the parent list: the "other" candidate list reuses its
        // own parent's form id, the delivery-channel list uses the "c" view, and a position list
        // or any other parent keeps the default "m" view.
        if (parentView instanceof ListView) {
            String billFormId = ((ListView) parentView).getBillFormId();
            if (billFormId.equals("tsirm_appfile_otherlist")) {
                formId = ((BaseView) parentView.getParentView()).getFormId();
            } else if ("tsirm_position".equals(billFormId)) {
                formId = "tsirm_appfile_viewm";
            } else if ("tsirm_position_delivery".equals(billFormId)){
                formId = "tsirm_appfile_viewc";
            }
        }

        showParameter.setBillFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        //设置展示页面
        showParameter.setFormId("bos_list");
        //设置过滤参数
        Map<String, Object> param = new HashMap<>(1);
        //职位ID
        param.put(AppFileListConstants.DEFAULT_FILTER_POSITION_ID, positionId);
         //用工组织id
        param.put(AppFileListConstants.DEFAULT_FILTER_ORG_ID, String.valueOf(useOrgId));
        //招聘阶段id
        param.put(AppFileListConstants.DEFAULT_FILTER_RECRUSTG_ID, recruitStageId);

        // Any non-empty flag adds the invalid-status filter; click passes "1" for changed
        // candidates and null otherwise.
        if (!HRStringUtils.isEmpty(flag)){
            param.put("statusFilter", AppFileConstants.APP_FILE_STATUS_INVALID);
        }

        param.put("positionSkip",  "1");
        showParameter.setCustomParams(param);
        getView().showForm(showParameter);
    }

    /**
     * Shows the modify panel only when the position has a bill number, that bill is found, and the
     * status pair matches none of three blocked combinations; every early return leaves it hidden.
     */
    private void barmodifyaddInit() {
        this.getView().setVisible(false, MODIFY_FLEX);

        Long positionId = (Long) this.getModel().getValue("id");
        String positionStatus = this.getModel().getDataEntity().getString("positionstatus");
        String billNo = (String) this.getModel().getValue("billno");

        if (billNo == null){
            return;
        }
        DynamicObject positionBill = PositionBillDataHelper.getPositionBillByBillNo(positionId, billNo);

        if (positionBill == null){
            return;
        }

        String billStatus = positionBill.getString("billstatus");
        // Blocked when position is "E" with bill "B"/"D", position "A" or "C" with bill "B"/"D",
        // or position "D"/"G" with any bill; for example position "A" with bill "C" shows the
        // panel, while "A" with "B" hides it.
        boolean condition1 = this.statusCheck(positionStatus,billStatus,new String[]{"E"},new String[]{"B","D"});
        boolean condition2 = this.statusCheck(positionStatus,billStatus,new String[]{"A","C"},new String[]{"B","D"});
        boolean condition3 = this.statusCheck(positionStatus,billStatus,new String[]{"D","G"},null);
        if(!(condition1  || condition2 || condition3) ){
            this.getView().setVisible(true,MODIFY_FLEX);
        }
    }

    /**
     * A null list matches any value; for example statusCheck("D", "X", {"D","G"}, null) is true,
     * while statusCheck("A", "C", {"A"}, {"B","D"}) is false.
     */
    private boolean statusCheck(String positionStatus,String billStatus,String[] positionStatusList,String[] billStatusList){
        boolean positionStatusCheck = (positionStatusList == null || Arrays.asList(positionStatusList).contains(positionStatus));
        boolean billStatusCheck = (billStatusList == null || Arrays.asList(billStatusList).contains(billStatus));
        return positionStatusCheck && billStatusCheck;
    }

    /**
     * The notices are driven by the "messageFlag" custom parameter; each branch removes the flag
     * and re-caches the show parameter so the notice appears once.
     */
    public void positionTopInfoInit() {
        String showMessageFlag = (String)this.getView().getFormShowParameter().getCustomParam("messageFlag");
        if ("savewithoutvail".equals(showMessageFlag)){
            getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "PositionViewEdit_30","tsc-tsirm-formplugin", new Object[0]));
            this.getView().getFormShowParameter().getCustomParams().remove("messageFlag");
            this.getView().cacheFormShowParameter();
        }
        else if ("submit".equals(showMessageFlag)){
            getView().showSuccessNotification(ResManager.loadKDString("提交成功。", "PositionViewEdit_5","tsc-tsirm-formplugin", new Object[0]));
            this.getView().getFormShowParameter().getCustomParams().remove("messageFlag");
            this.getView().cacheFormShowParameter();
        }
        else if ("saveandcommit".equals(showMessageFlag)){
            getView().showSuccessNotification(ResManager.loadKDString("提交并生效成功。", "PositionViewEdit_61","tsc-tsirm-formplugin", new Object[0]));
            this.getView().getFormShowParameter().getCustomParams().remove("messageFlag");
            this.getView().cacheFormShowParameter();
        }
        String positionStatus = this.getModel().getDataEntity().getString("positionstatus");
        // Positions in "D" or "G" lose the status action buttons and the modify panel; "E" and "B"
        // lose only the action buttons; every other status shows them.
        if (HRStringUtils.equals(positionStatus,"D") || HRStringUtils.equals(positionStatus,"G")) {
            this.getView().setVisible(Boolean.FALSE,MODIFY_FLEX,"barsuspendpos", "barenablepos", "barfinishpos", "barclosepos", "barpublishadvert");
        }else  if (HRStringUtils.equals(positionStatus,"E") || HRStringUtils.equals(positionStatus,"B")) {
            this.getView().setVisible(Boolean.FALSE,"barsuspendpos", "barenablepos", "barfinishpos", "barclosepos","barpublishadvert");
        }else {
            this.getView().setVisible(Boolean.TRUE,"barsuspendpos", "barenablepos", "barfinishpos", "barclosepos", "barpublishadvert");
        }
        isShowControl(true);
        // The process control is loaded and the detail panel expanded on each bind, matching the
        // expanded default set in initPanel.
        this.loadCustomProcess();
        this.getView().setVisible(Boolean.FALSE,KEY_POSITION_DETAIL_OPEN);
        this.getView().setVisible(Boolean.TRUE,POSITION_DETAIL_FLEX);
        // Runs after the status branch above, so its own rules decide the final visibility of the
        // modify panel.
        barmodifyaddInit();
        Boolean positionInterviewFlag = (Boolean)this.getView().getFormShowParameter().getCustomParam("posInterviewerForm");
        // For the interviewer variant of the page this runs last and hides editing, submission,
        // advert and status controls regardless of what the earlier steps showed.
        if (Boolean.TRUE.equals(positionInterviewFlag)) {
            this.getView().setVisible(Boolean.FALSE,"flexpanelap4","imageap1","baredit","barsubmit","barsuspendpos","baraddcand","barcopyedit","recplan","tabpageap1","audtirecord","channeladverttab","flex_state","vectorap","labelstatuspic","labelstatuspic2","portraitpanel","modifyflex", "barpublishadvert","barmodifyadd");
        }
    }
    /**
     * Switches the view to VIEW and caches the show parameter first, then fills the header labels
     * from the data entity; empty name or number leaves the label text untouched.
     */
    private void initPanel() {
        this.setViewStatus(OperationStatus.VIEW);
        DynamicObject dataEntity = getModel().getDataEntity();

        PositionHelper.setMulAttrToLbl(this.getView(), KEY_POSPRIN, KEY_CHARGEPERLBL);

        //职位名称label
        String name = dataEntity.getString("name");
        if (!HRStringUtils.isEmpty(name))
        {
            Label posName = (Label) this.getControl(KEY_LABELPOSNAME);
            posName.setText(name);
        }

        //职位编号label
        String number = dataEntity.getString("number");
        if (!HRStringUtils.isEmpty(number))
        {
            Label posNum = (Label) this.getControl(KEY_LABELPOSNUM);
            posNum.setText(number);
        }

        //set positionstatus label
        setPositionStatusLabel();

        setCandidateNum(dataEntity);
        //异动候选人
        setCandidateChangedNum(dataEntity);
        setPubAdvNum();

        setCompleteDate();

        //初始化操作区
        this.getView().setEnable(Boolean.FALSE, KEY_ATTACHMENTPANELAP);
        // Attachments start disabled and flexpanelap16 hidden; itemClick later recomputes both
        // from the edit status.
        this.getView().setVisible(Boolean.FALSE, KEY_MINIMODECK);

        //默认展开职位详情
        this.getView().setVisible(Boolean.FALSE,KEY_POSITION_DETAIL_OPEN);
        this.getView().setVisible(Boolean.TRUE,POSITION_DETAIL_FLEX);

    }
    /**
     * Exactly one of six status labels is shown for "A", "B", "C", "D", "E" and "G"; any other
     * value, null included, leaves the labels as they are.
     */
    private void setPositionStatusLabel() {
        String positionStatus = this.getModel().getDataEntity(true).getString("positionstatus");
        if ("A".equals(positionStatus))
        {
            this.getView().setVisible(Boolean.TRUE, "label_status_a");
            this.getView().setVisible(Boolean.FALSE, "label_status_b", "label_status_c", "label_status_d","label_status_e","label_status_g");
        }else if ("B".equals(positionStatus))
        {
            this.getView().setVisible(Boolean.TRUE, "label_status_b");
            this.getView().setVisible(Boolean.FALSE, "label_status_a", "label_status_c", "label_status_d","label_status_e","label_status_g");
        }else if ("C".equals(positionStatus))
        {
            this.getView().setVisible(Boolean.TRUE, "label_status_c");
            this.getView().setVisible(Boolean.FALSE, "label_status_b", "label_status_a", "label_status_d","label_status_e","label_status_g");
        }else if ("D".equals(positionStatus))
        {
            this.getView().setVisible(Boolean.TRUE, "label_status_d");
            this.getView().setVisible(Boolean.FALSE, "label_status_b", "label_status_c", "label_status_a","label_status_e","label_status_g");
        }else if ("E".equals(positionStatus))
        {
            this.getView().setVisible(Boolean.TRUE, "label_status_e");
            this.getView().setVisible(Boolean.FALSE, "label_status_b", "label_status_c", "label_status_d","label_status_a","label_status_g");
        }else if ("G".equals(positionStatus))
        {
            this.getView().setVisible(Boolean.TRUE, "label_status_g");
            this.getView().setVisible(Boolean.FALSE, "label_status_b", "label_status_c", "label_status_d","label_status_e","label_status_a");
        }
    }
    /**
     * Retitles this page's tab inside the application's main tab control using the position name;
     * it needs both an app id and a main view, since the app view is looked up by app id plus main
     * page id, and sendFormAction pushes the change to that view's client.
     */
    private void updateTabName() {
        String appId = this.getView().getFormShowParameter().getAppId();
        IFormView mainView = this.getView().getMainView();
        if (appId != null && mainView != null) {
            IFormView appView = SessionManager.getCurrent().getViewNoPlugin(this.getView().getFormShowParameter().getAppId() + this.getView().getMainView().getPageId());
            Tab tab = (Tab) appView.getControl("_submaintab_");
            String positionName = this.getModel().getDataEntity().getString("name");
            tab.updateTabName(this.getView().getPageId(), String.format(Locale.ROOT,ResManager.loadKDString("招聘职位-%s", "PositionViewEdit_40", "tsc-tsirm-formplugin", new Object[0]) , positionName));
            this.getView().sendFormAction(appView);
        }
    }
    /**
     * Shows the candidate count with a unit suffix; the font color metadata is blue when the count
     * is above zero and grey at zero, signalling whether click will open the list.
     */
    private void setCandidateNum(DynamicObject dataEntity) {
        //set labelcandidate
        Map<String,Object> labelDataMap = new HashMap<>(3);
        Label labelCandidate = (Label) this.getControl(KEY_LABEL_CANDIDATE);
        Long candidateNum = PositionModelAdapter.getCountBySinglePositionId(dataEntity.getLong("id"));
        labelCandidate.setText(String.format(Locale.ROOT,ResManager.loadKDString("%s人", "PositionViewEdit_222", "tsc-tsirm-formplugin", new Object[0]), candidateNum));
        labelDataMap.put("fc", candidateNum > 0 ? "#5582f3" : "#999999");
        this.getView().updateControlMetadata(KEY_LABEL_CANDIDATE,labelDataMap);
    }

    /**
     * Same as setCandidateNum but for changed candidates on the "labelchanged" label.
     */
    private void setCandidateChangedNum(DynamicObject dataEntity) {
        //set labelchanged
        Map<String,Object> labelDataMap = new HashMap<>(3);
        Label labelCandidate = (Label) this.getControl("labelchanged");
        Long CandidateChangedNum = PositionModelAdapter.getChangedCountBySinglePositionId(dataEntity.getLong("id"));
        labelCandidate.setText(String.format(Locale.ROOT,ResManager.loadKDString("%s人", "PositionViewEdit_222", "tsc-tsirm-formplugin", new Object[0]), CandidateChangedNum));
        labelDataMap.put("fc", CandidateChangedNum > 0 ? "#5582f3" : "#999999");
        this.getView().updateControlMetadata("labelchanged",labelDataMap);
    }

    /**
     * Skipped for the delivery view entity; otherwise PositionDataHelper fills the
     * published-advert figure on the view.
     */
    private void setPubAdvNum() {
        if ("tsirm_positiondel_view".equals(getView().getEntityId())) {
            return;
        }
        PositionDataHelper.setPubAdvNum(getView());
    }

    /**
     * With no arrival time, or a status of "D" or "G", the label shows "-" in grey; otherwise it
     * shows the day difference between the arrival date (system time zone) and today.
     */
    private void setCompleteDate() {
        //set completeDate date
        Map<String,Object> labelDataMap = new HashMap<>(16);
        Label completeLabel = (Label) this.getControl(KEY_LABEL_COMPLETEDATE);
        String text;
        String positionStatus = String.valueOf(this.getModel().getValue("positionstatus"));
        if (this.getModel().getValue("arrivaltime") == null
                || "D".equals(positionStatus)
                || "G".equals(positionStatus) )
        {
            text = "-";
            labelDataMap.put("fc", "#999999");
        }
        else
        {
            long oneWeek = 7L;
            Date completeDateNum = (Date) this.getModel().getValue("arrivaltime");
            LocalDate completeDate = completeDateNum.toInstant().atZone ( ZoneId.systemDefault() ).toLocalDate();
            // For example, arrival three days ago gives -3 and the overdue text with 3 in orange;
            // arrival in ten days gives 10 in blue; arrival in two days, or today, gives 2 or 0 in
            // orange.
            long dayDiffs= completeDate.toEpochDay()-LocalDate.now().toEpochDay();

            //超过一周 到达日期 - 当前日期 >=7
            int range7 = Long.compare(dayDiffs, oneWeek);
            int range0 = Long.compare(dayDiffs, 0);
            //逾期
            if(range0 == -1)
            {
                text = String.format(Locale.ROOT,ResManager.loadKDString("逾期%s天", "PositionViewEdit_42", "tsc-tsirm-formplugin", new Object[0]), Math.abs(dayDiffs));
                labelDataMap.put("fc", "#FF991C");
            }
            //超过一周
            else if(range7 != -1)
            {
                text = String.format(Locale.ROOT,ResManager.loadKDString("%s天", "PositionViewEdit_43", "tsc-tsirm-formplugin", new Object[0]), Math.abs(dayDiffs));
                labelDataMap.put("fc", "#5582F3");
            }
            //七天内 范围[0,7)  到达日期 - 当前日期 <7
            else
            {
                text = String.format(Locale.ROOT,ResManager.loadKDString("%s天", "PositionViewEdit_43", "tsc-tsirm-formplugin", new Object[0]), Math.abs(dayDiffs));
                labelDataMap.put("fc", "#FF991C");
            }

        }
        completeLabel.setText(text);
        this.getView().updateControlMetadata(KEY_LABEL_COMPLETEDATE, labelDataMap);
    }

    /**
     * Runs only after a successful modify; the position is re-read from storage so the decision
     * uses current statuses, and empty statuses or a failed modifyCheck stop here.
     */
    private void openPositionBill(AfterDoOperationEventArgs evt){
        OperationResult operationResult = evt.getOperationResult();
        boolean success = operationResult.isSuccess();
        if (success){
            DynamicObject positionDyn = PositionDataHelper.getPositionObjByPositionId(this.getModel().getDataEntity(true).getLong("id"));
            String positionStatus = positionDyn.getString("positionstatus");
            String billStatus = positionDyn.getString("billstatus");
            if (HRStringUtils.isEmpty(positionStatus) || HRStringUtils.isEmpty(billStatus)){
                return;
            }
            if (!modifyCheck(positionStatus,billStatus)){
                return;
            }
            // Position "B" with bill "A", "E" with "G", or "A"/"C" with "A"/"G" edits the existing
            // bill; "A"/"C" with "C", "E", "F" or "H" opens a new bill carrying the position id;
            // for example "C" with "F" creates a new bill, and other pairs open nothing.
            boolean condition1 = this.statusCheck(positionStatus,billStatus,new String[]{"B"},new String[]{"A"});
            boolean condition2 = this.statusCheck(positionStatus,billStatus,new String[]{"E"},new String[]{"G"});
            boolean condition3 = this.statusCheck(positionStatus,billStatus,new String[]{"A","C"},new String[]{"A","G"});
            boolean condition4 = this.statusCheck(positionStatus,billStatus,new String[]{"A","C"},new String[]{"C","E","F","H"});

            if (condition1  || condition2 || condition3 ){
                String billNo = positionDyn.getString("billno");
                DynamicObject[] positionBillDys = PositionBillDataHelper.getPositionBillByBillNo("tsirm_positionbill", Collections.singletonList(billNo));
                // No bill returned for the bill number is treated as lacking query permission on
                // approval bills, so a tip is shown instead of opening a page.
                if (positionBillDys.length < 1){
                    this.getView().showTipNotification(ResManager.loadKDString("您没有“职位审批单据”的查询权限，请联系管理员", "PositionViewEdit_45", "tsc-tsirm-formplugin", new Object[0]));
                    return;
                }
                PositionBillService.getInstance().openPositionBillEditPage("tsirm_positionbill",positionBillDys[0],this.getView());
            }else if(condition4){
                Map<String, Object> parms = Maps.newHashMapWithExpectedSize(16);
                parms.put("positionid", this.getModel().getValue("id"));
                PositionBillService.getInstance().openNewPositionBillPage("tsirm_positionbill",parms,this.getView());
            }
        }

    }

    /**
     * Returns false after showing an error for positions in "D" or "G", or for positions "E", "A"
     * or "C" whose bill is "B" or "D"; position "B" with bill "B" passes here but matches no
     * branch in openPositionBill.
     */
    private boolean modifyCheck(String positionStatus,String billStatus){
        //D、G直接拦截
        if("D".equals(positionStatus) || "G".equals(positionStatus)){
            this.getView().showErrorNotification(ResManager.loadKDString("请选择“草稿”、“待生效”、“招聘中”、“已暂停”状态数据进行操作。",
                    "PositionViewEdit_41", "tsc-tsirm-formplugin", new Object[0]));
            return false;
        }

        boolean condition1 = "E".equals(positionStatus) || "A".equals(positionStatus) || "C".equals(positionStatus);
        boolean condition2 = "B".equals(billStatus) || "D".equals(billStatus);

        if(condition1 && condition2){
            this.getView().showErrorNotification(ResManager.loadKDString("当前存在流程中的申请单，请处理完成后再进行操作。",
                    "PositionViewEdit_46", "tsc-tsirm-formplugin", new Object[0]));
            return false;
        }
        return true;
    }

    /**
     * The serialized show parameter is stored in the page cache under its class's simple name
     * right after the status change, so the cached copy carries the new status.
     */
    private void setViewStatus(OperationStatus status)
    {
        this.getView().setStatus(status);
        this.getPageCache().put(FormShowParameter.class.getSimpleName(), FormShowParameter.toJsonString(this.getView().getFormShowParameter()));
    }

    /**
     * Refreshes the four requirement text fields, then sets toolbar "baritemap" visibility; the
     * argument must be a Boolean because it is cast.
     */
    private void isShowControl(Object isShow) {
        isShowRecruitNum();
        isShowAge();
        isShowEducation();
        isShowWorkExp();
        this.getView().setVisible((Boolean) isShow,"baritemap");
    }

    /**
     * 设置招聘人数显示文本
     */
    private void isShowRecruitNum(){
        // The recruit count is truncated to a long and combined with the limit flag by
        // PositionDataHelper into "recruitnum_text".
        BigDecimal recruitnum = (BigDecimal) this.getModel().getValue("recruitnum");
        boolean isLimit = (boolean)this.getModel().getValue("isrecnumlimit");
        this.getModel().setValue("recruitnum_text",PositionDataHelper.recruitnumTras(recruitnum.longValue(),isLimit));
    }

    /**
     * 设置年龄显示文本
     */
    private void isShowAge(){
        // Lower and upper age bounds plus the limit flag are formatted by PositionDataHelper into
        // "age_text".
        long ageDown = this.getModel().getDataEntity().getLong("agedown");
        long ageUp = this.getModel().getDataEntity().getLong("ageup");
        boolean isLimit = (boolean) this.getModel().getValue("isagelimit");
        this.getModel().setValue("age_text",PositionDataHelper.ageTras(ageDown,ageUp,isLimit));
    }

    /**
     * 设置学历显示文本
     */
    private void isShowEducation(){
        // The education reference and its limit flag are formatted by PositionDataHelper into
        // "edu_text".
        DynamicObject eduDyn = (DynamicObject) this.getModel().getDataEntity().getDynamicObject("education");
        boolean eduLimit = (boolean)this.getModel().getValue("isedulimit");
        this.getModel().setValue("edu_text",PositionDataHelper.eduTras(eduDyn,eduLimit));
    }

    /**
     * 设置工作年限显示文本
     */
    private void isShowWorkExp(){
        // Lower and upper work-experience bounds plus the limit flag are formatted by
        // PositionDataHelper into "workexp_text".
        long workExpDown = this.getModel().getDataEntity().getLong("workexpdown");
        long workExpUp = this.getModel().getDataEntity().getLong("workexpup");
        boolean isLimit = (boolean) this.getModel().getValue("isworkexplimit");
        this.getModel().setValue("workexp_text",PositionDataHelper.workexpTras(workExpDown,workExpUp,isLimit));
    }

}
