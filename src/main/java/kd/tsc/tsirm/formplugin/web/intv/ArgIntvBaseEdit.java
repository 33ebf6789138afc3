/*
 * Drives the arrange-interview form. It loads the chosen application files into the view and
 * embeds a candidate header and an arrangement panel. It also embeds one message-configuration
 * form for each notified recipient type: candidate, receptionist and interviewer. The page cache
 * is the shared state: it holds the embedded forms' page ids, the position's org, category and
 * scene, and one JSON parameter entity per recipient type, keyed by that type's base-data id. On
 * save, beforeDoOperation validates the files, copies message text and themes into the bill, and
 * builds the round's group rows from the arrangement panel according to intvorgfrm. After an
 * operation, afterDoOperation has each open message form send to the receivers the operation
 * returned.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.appfile.AppFileFlowLockHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFilePermissionHelper;
import kd.tsc.tsirm.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvmail.IntvVariableInfoHelper;
import kd.tsc.tsirm.business.domain.intv.service.util.IntvOperateUtils;
import kd.tsc.tsirm.business.license.TSIRMCertCommonHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileFlowLockStatusEnum;
import kd.tsc.tsirm.common.constants.appfile.AppFileStatusEnum;
import kd.tsc.tsirm.common.constants.intv.IntvMailConstants;
import kd.tsc.tsirm.common.entity.intv.AppFileUser;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewGnerateMailEntity;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewPageParamEntity;
import kd.tsc.tsirm.common.enums.TSIRMPreDataEnum;
import kd.tsc.tsirm.common.util.CommonShowForm2IntvUtil;
import kd.tsc.tsirm.common.util.IntvDateUtil;
import kd.tsc.tsirm.formplugin.web.intv.arrangeintv.IntvCommonFun;
import kd.tsc.tsirm.formplugin.web.intv.arrangeintv.PageCacheUtil;
import kd.tsc.tsrbd.business.domain.intv.service.questionnaire.QuestionnaireHelper;
import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;
import kd.tsc.tsrbd.common.enums.CfgMsgScenes;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.base.BaseHelper;
import kd.tsc.tsrbs.common.utils.GenerateFormShowParamUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.BeanUtils;

public class ArgIntvBaseEdit extends HRDataBaseEdit implements BeforeF7SelectListener {
    /**
     * Page-cache key for the page id of the arrangement form embedded in flexpanelap6.
     * beforeBindData sets it, propertyChanged replaces it when intvorgfrm opens a new form, and
     * save reads it to find the model it copies group rows from.
     */
    public static final String GROUP_FORM_PAGE_ID = "group_form_page_id";
    /**
     * Filled by the static block below with two label keys for every template type and object type
     * in the IntvMailConstants sets. registerListener attaches a click listener to each of them.
     */
    public final static Set<String> PREVIEW_LBL = new HashSet<>();
    /**
     * Mutable shared set, empty in this class. registerListener adds a click listener for every
     * key it holds at that moment, so keys put in later reach only forms registered afterwards.
     */
    public static Set<String> LISTEN_LABEL_KEY = new HashSet<>();
    public static final String BAR_CLOSE = "bar_close";
    public static final String POSITION_RECRUSCENE = "recruscene";

    private final static Log logger = LogFactory.getLog(ArgIntvBaseEdit.class);
    /**
     * Page-cache key for the page id of the embedded candidate header form that beforeBindData
     * opens.
     */
    public static final String CACHE_CANDIDATE_HEADER = "candidateprofilepanel";
    public static final String APPRESID = "appresid";
    public static final String GROUPAPPRESID = "groupappresid";
    public static final String CARDGROUPHEADER = "cardgroupheader";
    public static final String CARDENTRYCOMBO = "cardentrycombo";
    public static final String FLEXPANELAP_6 = "flexpanelap6";
    /**
     * Custom-parameter key whose value must be a List of application file ids. createNewData casts
     * it unchecked.
     */
    public static final String APPFILEID = "appFileId";
    public static final String INTERVIEWEVL = "interviewevl";
    /**
     * Serves both as the form id suffix of the evaluation selection dialog and as the action id
     * that closedCallBack matches when that dialog closes.
     */
    public static final String SELECTINTEVA = "selectinteva";

    static {
        // These adds go into sets owned by IntvMailConstants, so every user of those sets sees the
        // entries. Because they are sets, running this again adds no duplicates.
        IntvMailConstants.TEMPLATE_TYPE_SET.add("mail");
        IntvMailConstants.TEMPLATE_TYPE_SET.add("sms");
        IntvMailConstants.OBJ_TYPE_SET.add("intv");
        IntvMailConstants.OBJ_TYPE_SET.add("rece");
        IntvMailConstants.OBJ_TYPE_SET.add("cand");

        for (String t : IntvMailConstants.TEMPLATE_TYPE_SET) {
            for (String o : IntvMailConstants.OBJ_TYPE_SET) {
                // Worked example: t = "mail" and o = "cand" give "mail_cand_previewlbl2" and then
                // "mail_cand_previewlbl".
                String t_o = String.format("%s_%s_%s", t, o, "previewlbl2");
                PREVIEW_LBL.add(t_o);
                t_o = String.format("%s_%s_%s", t, o, "previewlbl");
                PREVIEW_LBL.add(t_o);
            }
        }
    }

    public void registerListener(EventObject e) {
        super.registerListener(e);

        // Of these keys, only the twelve also held in PACK_UP_AND_AN cause an action in this
        // class's click. intvorgfrm and the three *vectorappre keys reach click but match nothing
        // there.
        addClickListeners("recpvectorapup", "recpvectorapan",
                "intevectorapup", "intevectorapan", "intvorgfrm",
                "copivectorapup", "copivectorapan",
                "recpvectorappre", "intevectorappre", "copivectorappre",

                "recpspanup", "recpspanan", "intespanup", "intespanan", "copispanup", "copispanan");

        for (String type : LISTEN_LABEL_KEY) {
            this.addClickListeners(type);
        }
        for (String type : PREVIEW_LBL) {
            this.addClickListeners(type);
        }

        // Each of these optional pickers gets this class as its F7 listener only when the control
        // exists in the view. interviewevl below is not guarded, so the form must contain that
        // control.
        BasedataEdit intvcandateEdit = getView().getControl("intvcandate");
        if (!Objects.isNull(intvcandateEdit)) {
            intvcandateEdit.addBeforeF7SelectListener(this);
        }
        BasedataEdit groupcandateEdit = getView().getControl("groupcandate");
        if (!Objects.isNull(groupcandateEdit)) {
            groupcandateEdit.addBeforeF7SelectListener(this);
        }
        MulBasedataEdit intver = getView().getControl("intver");
        if (!Objects.isNull(intver)) {
            intver.addBeforeF7SelectListener(this);
        }
        BasedataEdit interviewMethod = getView().getControl("interviewmethod");
        if (!Objects.isNull(interviewMethod)) {
            interviewMethod.addBeforeF7SelectListener(this);
        }
        BasedataEdit fieldEdit = this.getView().getControl(INTERVIEWEVL);
        fieldEdit.addBeforeF7SelectListener(this);
        addItemClickListeners("bar_close");
    }

    /**
     * Builds the list of candidates for a new form. A single id uses the one-file lookup; any
     * other count, including zero, uses the batch lookup. The result is stored on the view through
     * IntvCommonFun, where afterCreateNewData, beforeBindData and save read it back.
     */
    public void createNewData(BizDataEventArgs e){
        List<Long> appFileIds = Lists.newArrayList();
        Map<String, Object> params =  this.getView().getFormShowParameter().getCustomParams();
        if(params.get(APPFILEID) != null){
            appFileIds = (List<Long>)params.get(APPFILEID);
        }
        List<AppFileUser> list;
        if(appFileIds.size() == 1){
            list = ArgIntvHelper.INSTANCE.getOneAppFileForIntv(appFileIds.get(0));
        }else{
            list = ArgIntvHelper.INSTANCE.getAppFileForIntv(appFileIds);
        }
        IntvCommonFun.INSTANCE.setAppFileUser(this.getView(),list);
        // An errorTip passed by the opener is shown once, after the candidate list has been
        // stored.
        String errorTip = (String)params.get("errorTip");
        if(StringUtils.isNotEmpty(errorTip)){
            this.getView().showErrorNotification(errorTip);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // The cast assumes every registered picker is a BasedataEdit. MulBasedataEdit for intver
        // also reaches this method, but its key falls to the default branch.
        BasedataEdit source = (BasedataEdit) beforeF7SelectEvent.getSource();
        String key = source.getKey();
        ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        switch (key) {
            case "intvcandate":
            case "groupcandate":
                // Both candidate pickers get an id-in filter on an empty value, and this replaces
                // whatever list filter they had.
                QFilter qFilter = new QFilter("id", "in", "");
                formShowParameter.getListFilterParameter().setFilter(qFilter);
                break;
            case INTERVIEWEVL:
                // A plain click on the evaluation field cancels the standard F7 list and opens the
                // custom selection dialog instead. Any other source method falls through to the
                // filtered list below.
                if ("click".equals(beforeF7SelectEvent.getSourceMethod())) {
                    beforeF7SelectEvent.setCancel(true);
                    setInterviewInfo();
                    return;
                }
                // Both cache values are written by setDefaultIntEvaTable during beforeBindData.
                // Long.parseLong throws if the category was never cached.
                String posCatId = getView().getPageCache().get("reccategory");
                QFilter defaultFilter = new QFilter("group", QCP.equals, Long.parseLong(posCatId));
                defaultFilter.and("enable", QCP.equals, "1");

                // The scene clause is added only when the cached text is numeric. Example: a
                // cached "1001" keeps rows whose scene is 1001 or whose scene is empty.
                String posRecScene = getView().getPageCache().get("recruscene");
                if (StringUtils.isNotEmpty(posRecScene) && StringUtils.isNumeric(posRecScene)) {
                    QFilter recSceneFilter = new QFilter("recruscene.fbasedataid_id", QCP.equals, Long.valueOf(posRecScene)).or(new QFilter("recruscene.fbasedataid_id", QCP.is_null, null));
                    defaultFilter.and(recSceneFilter);
                }

                // The result is the enabled evaluations of the position's category with evltype
                // "1", newest id first and then by number.
                defaultFilter.and("evltype", QCP.equals, "1");
                formShowParameter.getListFilterParameter().setFilter(defaultFilter);
                formShowParameter.getListFilterParameter().setOrderBy(" id desc, number");
                break;
            case "interviewmethod":
                // person_intv is set to 1 by beforeBindData only when there is exactly one
                // candidate. For several candidates, the method picker offers only the record with
                // id 1010, the same id that propertyChanged sets as the default method.
                int intValue = PageCacheUtil.INSTANCE.getIntValue("person_intv", this.getView());
                if (intValue != 1) {
                    QFilter qFilter2 = new QFilter("id", "=", 1010L);
                    formShowParameter.getListFilterParameter().setFilter(qFilter2);
                }
                break;
            default:
                break;
        }

    }

    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Copies the candidate ids loaded by createNewData into the intvcandate multi-basedata
        // field.
        this.getModel().setValue("intvcandate", IntvCommonFun.INSTANCE.getAppFileUsersIds(this.getView()).toArray());
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        try {
            // The whole custom-parameter map is cached as JSON under appFileParam. A serialization
            // failure is only logged, and the form continues without that entry.
            PageCacheUtil.INSTANCE.put(this.getView(),"appFileParam",customParams);
        } catch (JsonProcessingException e1) {
            logger.error("parse appFile param page cache",e1);
        }
        Object position = customParams.get("position");
        // The position parameter must be present. Long.valueOf on its text throws if it is missing
        // or not numeric.
        Long posiD = Long.valueOf(position.toString());
        this.getModel().setValue("recruitmentstage", customParams.get("recrustg"));
        initInterviewTitle();
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Only the SELECTINTEVA dialog with a returned defaultid changes the form. The chosen
        // evaluation is written to round row 0, the same row that setInterviewInfo read.
        super.closedCallBack(closedCallBackEvent);
        Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
        if (StringUtils.equals(SELECTINTEVA, closedCallBackEvent.getActionId())
                && closedCallBackEvent.getReturnData() != null &&
                returnData.get("defaultid") != null) {
            this.getModel().setValue(INTERVIEWEVL, returnData.get("defaultid"), 0);
        }
    }

    /**
     * Reads the current evaluation id of round row 0, or null when none is chosen, into two cache
     * keys. It then opens the selection dialog modally with the org, category (passed as
     * recruittypid) and scene cached by setDefaultIntEvaTable. The round collection must have at
     * least one row, or get(0) throws.
     */
    private void setInterviewInfo() {
        DynamicObjectCollection tsrbsIntvRoundEntry = this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("tsirm_intvroundentry");
        DynamicObject tsrbsIntvRoundEntry_tpl = tsrbsIntvRoundEntry.get(0);
        String defaultid = null;
        DynamicObject map = tsrbsIntvRoundEntry_tpl.getDynamicObject(INTERVIEWEVL);
        if (map != null) {
            defaultid = map.get("id").toString();
        }
        this.getView().getPageCache().put("opendefaultid",defaultid);
        this.getView().getPageCache().put("defaultid", defaultid);
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsirm_selectinteva");

        String orgId = this.getView().getPageCache().get("createorg");
        showParameter.setCustomParam("createorg", orgId);
        String posCatId = this.getView().getPageCache().get("reccategory");
        showParameter.setCustomParam("recruittypid", posCatId);
        String posRecScene = this.getView().getPageCache().get("recruscene");
        showParameter.setCustomParam("recruscene", posRecScene);

        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(new CloseCallBack(this, SELECTINTEVA));
        // The dialog's result comes back through closedCallBack under the SELECTINTEVA action id.
        this.getView().showForm(showParameter);
    }

    /**
     * Sets the default title. The lookups use only the first candidate, so with several candidates
     * the title names the first candidate's position. If either the file or its position is empty,
     * the title is left as it was and name is not cleared.
     */
    private void initInterviewTitle() {
        long appFileId = IntvCommonFun.INSTANCE.getAppFileUsersIds(this.getView()).get(0);
        ArgIntvHelper argIntvHelper = new ArgIntvHelper();
        DynamicObject appFile = argIntvHelper.getAppFileByAppFileId(appFileId);
        DynamicObject dynamicObject = argIntvHelper.getPositionByAppFileId(appFileId);
        if (HRObjectUtils.isEmpty(appFile) || HRObjectUtils.isEmpty(dynamicObject)) {
            return;
        }
        List<Long> appFileUsersIds = IntvCommonFun.INSTANCE.getAppFileUsersIds(this.getView());
        // Example: with one candidate, the localized pattern is filled with that file's fullname;
        // with several, it is filled with the position name. In both cases name is reset to "".
        if (appFileUsersIds.size() == 1) {
            String strInterviewtitle = String.format(Locale.ROOT, ResManager.loadKDString("%s的面试", "Interviewtitle", "tsc-tsirm-formplugin", new Object[0]), appFile.getString("fullname"));
            this.getModel().setValue("interviewtitle", strInterviewtitle);
            this.getModel().setValue("name", "");
        } else {
            String positionTitle = String.format(Locale.ROOT, ResManager.loadKDString("%s的面试", "Interviewtitle", "tsc-tsirm-formplugin", new Object[0]), dynamicObject.getString("name"));
            this.getModel().setValue("interviewtitle", positionTitle);
            this.getModel().setValue("name", "");
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        // getPosition must come before setDefaultIntEvaTable because that step caches the org,
        // category and scene that the evaluation F7 and dialog later read.
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        DynamicObject positionDynObj = getPosition();

        setDefaultIntEvaTable(positionDynObj, status);
        final Map<String, Object> formParmaMap = Maps.newLinkedHashMap();
        // Despite its name, the value is 0 for ADDNEW and 1 for any other status. It is cached
        // under isAddNew and passed to the multi-candidate header and the B form.
        Integer isAddNew = OperationStatus.ADDNEW.equals(status) ? 0 : 1;
        formParmaMap.put("isAddNew", OperationStatus.ADDNEW.equals(status) ? 0 : 1);
        PageCacheUtil.INSTANCE.setIntValue("isAddNew", isAddNew, getView());
        // In edit mode the heading is relabelled and the candidate list is reloaded from the saved
        // intvcandate rows, because createNewData does not run for an existing bill.
        if (status.equals(OperationStatus.EDIT)) {
            Label argLbl = getControl("lbl_argintvlbl");
            argLbl.setText(ResManager.loadKDString("修改面试","ArgIntvBaseEdit_14", "tsc-tsirm-formplugin", new Object[0]));
            editStatusOperate();
        }
        List<AppFileUser> appFileUsers = IntvCommonFun.INSTANCE.getAppFileUsers(this.getView());
        // A fallback when the view holds no candidates: the list is rebuilt from the model's
        // intvcandate rows.
        if (CollectionUtils.isEmpty(appFileUsers)) {
            appFileUsers = this.getAppFileUsers();
        }
        String batchPerson;
        String mulAppFileUser;
        // With one candidate, the org-form combo is hidden and forced to "D", and the common info
        // form is embedded. With several, the embedded form depends on intvorgfrm: EDIT with A
        // gives common info, B gives the unified arrangement form, and anything else gives the
        // per-person form.
        if (appFileUsers.size() == 1) {
            PageCacheUtil.INSTANCE.setIntValue("person_intv", 1, getView());
            batchPerson = CommonShowForm2IntvUtil.showForm("tsirm_intvsingleheader", "intvheaderpanel", getView());
            mulAppFileUser = CommonShowForm2IntvUtil.showForm("tsirm_commoninfo", FLEXPANELAP_6, getView());
            ComboEdit comboEdit = this.getView().getControl("intvorgfrm");
            comboEdit.setVisible(null, false);
            this.getModel().setValue("intvorgfrm", "D");
        } else {
            batchPerson = CommonShowForm2IntvUtil.showForm("tsirm_intvmultiheader", "intvheaderpanel", getView(), formParmaMap);
            IDataModel dataEntity = this.getModel();
            DynamicObject dataEntity1 = dataEntity.getDataEntity();
            String intvorgfrm = dataEntity1.getString("intvorgfrm");
            if (status.equals(OperationStatus.EDIT) && HRStringUtils.equals(intvorgfrm, "A")) {
                mulAppFileUser = CommonShowForm2IntvUtil.showForm("tsirm_commoninfo", FLEXPANELAP_6, getView());
            } else if (HRStringUtils.equals(intvorgfrm, "B")) {
                mulAppFileUser = CommonShowForm2IntvUtil.showForm("tsirm_unifarginfo", FLEXPANELAP_6, getView(), formParmaMap);
            } else {
                mulAppFileUser = CommonShowForm2IntvUtil.showForm("tsirm_unifpersoninfo", FLEXPANELAP_6, getView());
            }
        }
        // intv_form_type is cached as "C" whichever branch ran. propertyChanged overwrites it when
        // the user picks another organisation form.
        getView().getPageCache().put("intv_form_type", "C");
        getView().getPageCache().put(GROUP_FORM_PAGE_ID, mulAppFileUser);
        this.getPageCache().put(CACHE_CANDIDATE_HEADER, batchPerson);
        // initPosName reads appFileUsers.get(0), so at least one candidate must be present here.
        initPosName(appFileUsers);
    }

    /**
     * Caches the position's org, or null when it has none, along with its category and scene as
     * text. It then asks for the default evaluation table. The default goes into round row 0 only
     * in ADDNEW, so an edited bill keeps its saved evaluation.
     */
    private void setDefaultIntEvaTable(DynamicObject positionDynObj, OperationStatus status) {
        Long orgId = positionDynObj.get("createorg") != null ? positionDynObj.getLong("createorg"): null ;
        getView().getPageCache().put("createorg", orgId != null ? orgId.toString() : null);
        Long posCatId = positionDynObj.getLong("reccategory");
        getView().getPageCache().put("reccategory", posCatId.toString());
        Long posRecScene = positionDynObj.getLong(POSITION_RECRUSCENE);
        getView().getPageCache().put(POSITION_RECRUSCENE, posRecScene.toString());
        Long defaultIntEvaTable = QuestionnaireHelper.getDefaultIntEvaTable(orgId, posCatId, posRecScene);
        if(defaultIntEvaTable != null && OperationStatus.ADDNEW.equals(status)){
            this.getModel().setValue(INTERVIEWEVL,defaultIntEvaTable,0);
        }
    }

    /**
     * Collects the saved candidate ids from the fbasedataid_id column of intvcandate. It then
     * picks the one-file or batch lookup exactly as createNewData does.
     */
    private void editStatusOperate() {
        List<Long> appFileIds = this.getModel().getDataEntity().getDynamicObjectCollection("intvcandate").stream().map(x -> x.getLong("fbasedataid_id"))
                .collect(Collectors.toList());
        final List<AppFileUser> list
                ;
        if(appFileIds.size() == 1){
            list = ArgIntvHelper.INSTANCE.getOneAppFileForIntv(appFileIds.get(0));
        }else{
            list = ArgIntvHelper.INSTANCE.getAppFileForIntv(appFileIds);
        }
        IntvCommonFun.INSTANCE.setAppFileUser(this.getView(),list);
    }

    /**
     * Unlike createNewData, this always uses the batch lookup, even for a single id. The result is
     * stored on the view as well as returned.
     */
    private List<AppFileUser> getAppFileUsers() {
        List<Long> intvcandateLongs = Lists.newArrayList();
        final DynamicObject dataEntity = (DynamicObject) this.getModel().getDataEntity();
        DynamicObjectCollection intvcandates = dataEntity.getDynamicObjectCollection("intvcandate");
        for (DynamicObject intvcandate : intvcandates) {
            long intvcandateLong = intvcandate.getLong("fbasedataid_id");
            intvcandateLongs.add(intvcandateLong);
        }
        final List<AppFileUser> appFileUsers = ArgIntvHelper.INSTANCE.getAppFileForIntv(intvcandateLongs);
        IntvCommonFun.INSTANCE.setAppFileUser(this.getView(),appFileUsers);
        return appFileUsers;
    }

    /**
     * Only the first candidate's position is queried, using the alias posname. The label is
     * blanked when no row comes back or the name is empty.
     */
    private void initPosName(List<AppFileUser> appFileUsers) {
        DynamicObject[] appFileInfo = ArgIntvHelper.getInstance().getAppFileInfo(Lists.newArrayList(appFileUsers.get(0).getAppFileId()), "id, position.name posname");
        Label lblPosition = (Label) getControl("lbl_position");
        if (appFileInfo.length > 0 && !HRObjectUtils.isEmpty(appFileInfo[0]) && HRStringUtils.isNotEmpty(appFileInfo[0].getString("posname"))) {
            lblPosition.setText(appFileInfo[0].getString("posname"));
        } else {
            lblPosition.setText("");
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        // A new form opens the candidate message panel as if noticecopiedperson were on, whatever
        // the model holds, and then initFlod sets the fold spans. Other statuses rebuild every
        // panel from the model's notice flags.
        if (OperationStatus.ADDNEW.equals(status)) {
            this.switchStatusByRole("noticecopiedperson", Boolean.TRUE);
            this.initFlod();
        } else {
            switchAll();
        }
        // Clears the dirty flag raised by the setup writes above, so an untouched form does not
        // count as modified.
        this.getModel().setDataChanged(false);
        IntvCommonFun.setFieldEmptyTip(getView());
    }

    /**
     * Shows only the receptionist's up span. It hides the other recipients' spans and both message
     * containers that switchUpOrAn would otherwise show.
     */
    private void initFlod() {
        this.getView().setVisible(true, "recpflexupspan");
        this.getView().setVisible(false, "recpflexanspan", "copiflexanspan", "copiflexupspan",
                "inteflexanspan", "inteflexupspan", "flexmsginte",
                "flexmsgcopi");
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        evt.setSkipNoField(true);
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DataEntityState dataEntityState = dataEntity.getDataEntityState();
        DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
        for (String str : UN_CHANGED_PROPS) {
            IDataEntityProperty iDataEntityProperty = properties.get(str);
            if (!HRObjectUtils.isEmpty(iDataEntityProperty)) {
                dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
            }
        }

        DynamicObjectCollection intvCandates = dataEntity.getDynamicObjectCollection("intvcandate");
        closedSetBizChangedForCollection(intvCandates);
        DynamicObjectCollection intvRounds = dataEntity.getDynamicObjectCollection("tsirm_intvroundentry");
        if (CollectionUtils.isNotEmpty(intvRounds)) {
            for (DynamicObject intvRound : intvRounds) {
                DynamicObjectCollection intvGroups = intvRound.getDynamicObjectCollection("tsirm_intvgroupentry");
                closedSetBizChangedForCollection(intvGroups);
                for (DynamicObject intvGroup : intvGroups) {
                    DynamicObjectCollection groupCandate = intvGroup.getDynamicObjectCollection("groupcandate");
                    closedSetBizChangedForCollection(groupCandate);
                    DynamicObjectCollection intver = intvGroup.getDynamicObjectCollection("intver");
                    closedSetBizChangedForCollection(intver);
                }
            }
        }
        getModel().updateCache();
    }

    /**
     * Returns at once on a null or empty collection. Otherwise it clears the biz-changed flag of
     * every property ordinal on each row.
     */
    private void closedSetBizChangedForCollection(DynamicObjectCollection dataEntitys) {

        if (CollectionUtils.isEmpty(dataEntitys)) {
            return;
        }
        for (DynamicObject intvCandate : dataEntitys) {
            DataEntityState dataEntityStateIntvCanDate = intvCandate.getDataEntityState();
            DataEntityPropertyCollection propertiesIntvCanDate = intvCandate.getDataEntityType().getProperties();
            for (IDataEntityProperty iDataEntityProperty : propertiesIntvCanDate) {
                if (!HRObjectUtils.isEmpty(iDataEntityProperty)) {
                    dataEntityStateIntvCanDate.setBizChanged(iDataEntityProperty.getOrdinal(), false);
                }
            }
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        FormOperate operate = (FormOperate) evt.getSource();
        String key = operate.getOperateKey();
        if ((key.equalsIgnoreCase("save"))) {
            if (!IntvOperateUtils.invokeOperate(this.getView(), "arg_intv")) {
                evt.setCancel(true);
                return;
            }
            List<Long> appFileUsersIds = IntvCommonFun.INSTANCE.getAppFileUsersIds(this.getView());
            String myHandle = (String) getView().getFormShowParameter().getCustomParam("chanrgrange");
            // When the custom parameter chanrgrange is "1", inMyHandPermission must still hold for
            // the candidate ids. Otherwise the save stops with an error.
            if (HRStringUtils.isNotEmpty(myHandle) && HRStringUtils.equals("1", myHandle) && !AppFilePermissionHelper.inMyHandPermission(appFileUsersIds)) {
                evt.setCancel(true);
                this.getView().showErrorNotification(ResManager.loadKDString("交付人权限发生变化，无法执行面试安排。","ArgIntvBaseEdit_34","tsc-tsirm-business",new Object[0]));
                return;
            }
            if (!validateHandle(appFileUsersIds)) {
                evt.setCancel(true);
                return;
            }
            final DynamicObject entity = (DynamicObject) this.getModel().getDataEntity(true);

            // Message text and themes are copied from the embedded message forms before the
            // notice-driven clean-up, so chkButtonProcess and the theme steps see the final notice
            // flags.
            msgTplRichTextToLargeText();
            this.chkButtonProcess(entity);
            processRecetionist(entity);
            processTheme(entity, "noticecopiedperson", "copitheme");
            processTheme(entity, "noticeinterviewer", "intetheme");
            DynamicObjectCollection dynamicObjectCollection = entity.getDynamicObjectCollection("intvcandate");
            // intvcandate is emptied and refilled from the ids held by the view, so the bill saves
            // exactly the candidates loaded into the form.
            dynamicObjectCollection.clear();
            this.getModel().setValue("intvcandate", appFileUsersIds.toArray());
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            OperationStatus status = formShowParameter.getStatus();
            boolean isAddNew = status.equals(OperationStatus.ADDNEW);
            String pageId = this.getPageCache().get(GROUP_FORM_PAGE_ID);
            String intvorgfrm = entity.getString("intvorgfrm");
            // A and D share the single-group path; B and C build one group per form row. Any other
            // intvorgfrm value leaves the group rows untouched. Each path returns names of
            // interviewers without a platform user, and a non-empty result cancels the save.
            if ("A".equals(intvorgfrm) || "D".equals(intvorgfrm)) {
                final List<String> noBosUserNames = processRecetionist(entity, pageId, isAddNew);
                this.showErrorWhenNoBosUser(noBosUserNames, evt);
            } else if ("B".equals(intvorgfrm)) {
                final List<String> noBosUserNames = this.extractedGroup(entity, pageId, isAddNew);
                this.showErrorWhenNoBosUser(noBosUserNames, evt);
            } else if ("C".equals(intvorgfrm)) {
                final List<String> noBosUserNames = this.extractedPerson(entity, pageId, isAddNew);
                this.showErrorWhenNoBosUser(noBosUserNames, evt);
            }
        }
    }

    /**
     * Removes duplicate names and joins them with "、" into the localized message. Example: X, X
     * and Y show as "X、Y". An empty list leaves the save running.
     */
    private void showErrorWhenNoBosUser(List<String> noBosUserNames, BeforeDoOperationEventArgs evt) {
        if (!noBosUserNames.isEmpty()) {
            final List<String> collect = noBosUserNames.stream().distinct().collect(Collectors.toList());
            String errorMessage = String.format(Locale.ROOT, ResManager.loadKDString("面试官{%s}不是平台用户，请联系管理员。", "ArgIntvBaseEdit_22", "tsc-tsirm-formplugin", new Object[0]), String.join("、", collect));
            this.getView().showErrorNotification(errorMessage);
            evt.setCancel(true);
        }
    }

    /**
     * Clears the send checkboxes of every recipient whose notice is off. noticecopiedperson
     * governs the candidate mail and SMS boxes, and noticereceptionist governs only the
     * receptionist mail box.
     */
    private void chkButtonProcess(DynamicObject entity) {
        boolean noticeReception = entity.getBoolean("noticecopiedperson");
        if (!noticeReception) {
            entity.set("candchkmailsend", false);
            entity.set("candchksmssend", false);
        }
        boolean noticeReceiver = entity.getBoolean("noticereceptionist");
        if (!noticeReceiver) {
            entity.set("recechkmailsend", false);
        }
        boolean noticeInterviewer = entity.getBoolean("noticeinterviewer");
        if (!noticeInterviewer) {
            entity.set("intvchkmailsend", false);
            entity.set("intvchksmssend", false);
        }
    }

    /**
     * Reads the JSON parameter entity that showCfgMsgIncontainer cached under the receiver type's
     * base-data id and returns its msgPageId. Every path without such an entry, or with an entry
     * lacking a page id, ends in "".
     */
    private String getMsgPageIdByPageCache(String baseDataId) {
        String bigObject = this.getView().getPageCache().getBigObject(baseDataId);
        if (StringUtils.isNoneBlank(baseDataId)) {
            InterviewPageParamEntity paramEntity = JSON.parseObject(bigObject, InterviewPageParamEntity.class);
            if (!Objects.isNull(paramEntity) && StringUtils.isNoneBlank(paramEntity.getMsgPageId())) {
                return paramEntity.getMsgPageId();
            }
        } else {
            return "";
        }
        return "";
    }

    /**
     * For each recipient type, copies its open message form's emailrichtext text and smstemplate
     * value into the bill. Candidate maps to txtmailcandidate_tag and sms_cand_richtext,
     * receptionist to txtmailunawares_tag and sms_rece_richtext, and interviewer to
     * txtmailinterviewer_tag and sms_intv_richtext. A missing form clears both fields.
     */
    private void msgTplRichTextToLargeText() {


        String appfileMsgPageId = this.getMsgPageIdByPageCache(CfgMsgRecvType.CANDIDATE.getBaseDataId());
        String receptionistMsgPageId = this.getMsgPageIdByPageCache(CfgMsgRecvType.RECEIVER.getBaseDataId());
        String interviewMsgPageId = this.getMsgPageIdByPageCache(CfgMsgRecvType.INTERVIEWER.getBaseDataId());

        if (StringUtils.isNotEmpty(appfileMsgPageId) && !Objects.isNull(this.getView().getView(appfileMsgPageId))) {
            RichTextEditor richTxtCandidate = this.getView().getView(appfileMsgPageId).getControl("emailrichtext");
            // An absent editor control or empty text stores "" in the mail field. The SMS value is
            // still read from the form's model.
            if (!Objects.isNull(richTxtCandidate) && StringUtils.isNotEmpty(richTxtCandidate.getText())) {
                this.getModel().setValue("txtmailcandidate_tag", richTxtCandidate.getText());
            } else {
                this.getModel().setValue("txtmailcandidate_tag", "");
            }
            String value = (String) this.getView().getView(appfileMsgPageId).getModel().getValue("smstemplate");
            this.getModel().setValue("sms_cand_richtext", value);

        } else {
            this.getModel().setValue("txtmailcandidate_tag", "");
            this.getModel().setValue("sms_cand_richtext", "");
        }


        if (StringUtils.isNotEmpty(receptionistMsgPageId) &&
                !Objects.isNull(this.getView().getView(receptionistMsgPageId))) {
            RichTextEditor richTxtCandidate = this.getView().getView(receptionistMsgPageId).getControl("emailrichtext");
            if (!Objects.isNull(richTxtCandidate) && StringUtils.isNotEmpty(richTxtCandidate.getText())) {
                this.getModel().setValue("txtmailunawares_tag", richTxtCandidate.getText());
            } else {
                this.getModel().setValue("txtmailunawares_tag", "");
            }
            String value = (String) this.getView().getView(receptionistMsgPageId).getModel().getValue("smstemplate");
            this.getModel().setValue("sms_rece_richtext", value);

        } else {
            this.getModel().setValue("txtmailunawares_tag", "");
            this.getModel().setValue("sms_rece_richtext", "");
        }

        if (StringUtils.isNotEmpty(interviewMsgPageId) &&
                !Objects.isNull(this.getView().getView(interviewMsgPageId))) {
            RichTextEditor richTxtCandidate = this.getView().getView(interviewMsgPageId).getControl("emailrichtext");
            if (!Objects.isNull(richTxtCandidate) && StringUtils.isNotEmpty(richTxtCandidate.getText())) {
                this.getModel().setValue("txtmailinterviewer_tag", richTxtCandidate.getText());
            } else {
                this.getModel().setValue("txtmailinterviewer_tag", "");
            }
            String value = (String) this.getView().getView(interviewMsgPageId).getModel().getValue("smstemplate");
            this.getModel().setValue("sms_intv_richtext", value);
        } else {
            this.getModel().setValue("txtmailinterviewer_tag", "");
            this.getModel().setValue("sms_intv_richtext", "");
        }
    }

    /**
     * Handles forms A and D, which hold a single group. In edit mode, group row 0 is overwritten
     * from the embedded form except for its id, dates are converted, and interviewers are not
     * resolved, so an empty list comes back. pageId must name an open view.
     */
    private List<String> processRecetionist(DynamicObject entity, String pageId, boolean isAddNew) {
        IDataModel model = this.getView().getView(pageId).getModel();
        DynamicObject dataEntity = model.getDataEntity(true);
        DynamicObjectCollection tsrbsIntvRoundEntry = entity.getDynamicObjectCollection("tsirm_intvroundentry");
        DynamicObject roundEntry = tsrbsIntvRoundEntry.get(0);
        DynamicObjectCollection tsrbsIntvGroupEntry = roundEntry.getDynamicObjectCollection("tsirm_intvgroupentry");

        if (!isAddNew) {
            Set<String> dontCopyKeys = new HashSet<>();
            dontCopyKeys.add("id");
            HRDynamicObjectUtils.copy(dataEntity, tsrbsIntvGroupEntry.get(0), dontCopyKeys);
            IntvDateUtil.switchDateTime(dataEntity, tsrbsIntvGroupEntry.get(0));
            return Lists.newArrayList();
        }
        // In add mode the group entry is rebuilt as one row copied from the form. That row's
        // candidates are set to all ids that beforeDoOperation just put into intvcandate.
        tsrbsIntvGroupEntry.clear();
        DynamicObject newGroup = tsrbsIntvGroupEntry.addNew();
        HRDynamicObjectUtils.copy(dataEntity, newGroup);
        IntvDateUtil.switchDateTime(dataEntity, newGroup);
        DynamicObjectCollection intvCandate = entity.getDynamicObjectCollection("intvcandate");
        getModel().setValue("groupcandate", intvCandate.stream().map(x -> x.getLong("fbasedataid_id")).toArray(), 0);

        // With no interview method, the id stays 0, so the address is cleared just as for any
        // method other than KEY_1010.
        long interviewmethodId = 0;
        if (roundEntry.getDynamicObject("interviewmethod") != null) {
            interviewmethodId = roundEntry.getDynamicObject("interviewmethod").getLong("id");
        }
        if (!TSIRMPreDataEnum.KEY_1010.getId().equals(interviewmethodId)) {
            this.getModel().setValue("addressdetail", null, 0);
        }
        final List<String> noBosUserNames = Lists.newArrayListWithCapacity(10);
        return intvHr2intvColl(newGroup, 0, noBosUserNames);
    }

    /**
     * Maps the group's HR interviewers (employee ids in intverhr) to platform user ids through the
     * hrpi person service. On success, intver on group row idx receives the "user" value of each
     * returned entry. On failure, intver is left unchanged and every interviewer's person name is
     * appended to noBosUserNames. The same list is returned, so callers can collect names across
     * groups.
     */
    private List<String> intvHr2intvColl(DynamicObject newGroup, int idx, List<String> noBosUserNames) {
        DynamicObjectCollection intverHrs = newGroup.getDynamicObjectCollection("intverhr");
        List<Long> ids = intverHrs.stream().map(intverHr -> intverHr.getLong("fbasedataid_id")).collect(Collectors.toList());
        Map<String, List<Long>> idMaps = Maps.newHashMapWithExpectedSize(16);
        idMaps.put("employee", ids);
        @SuppressWarnings("unchecked") Map<String, Object> result =
                (Map<String, Object>) HRMServiceHelper.invokeHRMPService(
                        "hrpi",
                        "IHRPIPersonService",
                        "getUserIdByPersonInfo",
                        new Object[] {idMaps}
                );
        // Example: employees 11 and 12 returning {11:{user:501}, 12:{user:502}} set intver to
        // [501, 502], in the iteration order of the returned map.
        if ((boolean) result.get("success")) {
            Map<Long, Map<String, Long>> data = (Map<Long, Map<String, Long>>) result.get("data");
            List<Long> intverIds =
                    data.values().stream().map(stringLongMap -> stringLongMap.get("user"))
                    .collect(Collectors.toCollection(() -> Lists.newArrayListWithCapacity(10)));
            this.getModel().setValue("intver", intverIds.toArray(), idx);
        } else {
            List<String> names = intverHrs
                    .stream().map(intverHr ->
                            intverHr
                                    .getDynamicObject("fbasedataid")
                                    .getDynamicObject("person")
                                    .getString("name"))
                    .collect(Collectors.toList());
            noBosUserNames.addAll(names);
        }
        return noBosUserNames;
    }

    /**
     * Builds one group per person (type C) from the person form's "entryentity"/"subentryentity"
     * rows. Group row n gets exactly the candidate in that form row's "appresid", and its
     * interviewers are resolved at the same index n. In add mode the group entry is rebuilt; in
     * edit mode the existing group row n is overwritten in place, keeping its id.
     */
    private List<String> extractedPerson(DynamicObject entity, String pageId, boolean isAddNew) {
        IDataModel model = this.getView().getView(pageId).getModel();
        DynamicObject dataEntity = model.getDataEntity(true);
        DynamicObjectCollection tsrbsIntvRoundEntry = entity.getDynamicObjectCollection("tsirm_intvroundentry");
        DynamicObject roundEntry = tsrbsIntvRoundEntry.get(0);
        DynamicObjectCollection tsrbsIntvGroupEntry = roundEntry.getDynamicObjectCollection("tsirm_intvgroupentry");
        // In edit mode the existing rows are kept and overwritten by index, so the form must not
        // have more rows than the bill already holds, or get(n) throws.
        if (isAddNew) {
            tsrbsIntvGroupEntry.clear();
        }

        // If the embedded person form has no "entryentity" property, a tip is shown and an empty
        // name list is returned. The save then goes on with the group entry as it stands.
        if (!dataEntity.containsProperty("entryentity")) {
            this.getView().showTipNotification(ResManager.loadKDString("数据异常，请退出后重试。","ArgIntvBaseEdit_31","tsc-tsirm-formplugin",new Object[0]));
            return Lists.newArrayListWithExpectedSize(10);
        }
        DynamicObjectCollection fRoundEntry = dataEntity.getDynamicObjectCollection("entryentity");
        // Only the first entryentity row is read. Each of its subentryentity rows becomes the
        // group at the same index.
        DynamicObject groupEntry = fRoundEntry.get(0);
        DynamicObjectCollection fGroupEntry = groupEntry.getDynamicObjectCollection("subentryentity");
        final List<String> noBosUserNames = Lists.newArrayListWithCapacity(10);
        for (int n = 0; n < fGroupEntry.size(); n++) {
            DynamicObject fGroup = fGroupEntry.get(n);
            Set<String> dontCopyKeys = new HashSet<>();
            dontCopyKeys.add("id");
            if (!isAddNew) {
                HRDynamicObjectUtils.copy(fGroup, tsrbsIntvGroupEntry.get(n), dontCopyKeys);
                IntvDateUtil.switchDateTime(fGroup, tsrbsIntvGroupEntry.get(n));
            } else {
                final DynamicObject newGroup = tsrbsIntvGroupEntry.addNew();
                HRDynamicObjectUtils.copy(fGroup, newGroup);
                IntvDateUtil.switchDateTime(fGroup, newGroup);
                // Each person-mode group gets exactly one candidate, taken from that row's
                // appresid.
                long appresid = fGroup.getLong("appresid");
                getModel().setValue("groupcandate", new Object[] {appresid}, n);
                long interviewmethodId = 0;
                if (roundEntry.getDynamicObject("interviewmethod") != null) {
                    interviewmethodId = roundEntry.getDynamicObject("interviewmethod").getLong("id");
                }
                if (!TSIRMPreDataEnum.KEY_1010.getId().equals(interviewmethodId)) {
                    this.getModel().setValue("addressdetail", null, n);
                }
                // Interviewers are resolved only for new rows. In edit mode the list stays empty,
                // so non-platform interviewers do not block an edit save here.
                intvHr2intvColl(newGroup, n, noBosUserNames);
            }

        }
        return noBosUserNames;
    }

    /**
     * Same row mapping as extractedPerson, except that the interview method is read once before
     * the loop and each group can carry several candidates.
     */
    private List<String> extractedGroup(DynamicObject entity, String pageId, boolean isAddNew) {
        IDataModel model = this.getView().getView(pageId).getModel();
        DynamicObject dataEntity = model.getDataEntity(true);
        DynamicObjectCollection tsrbsIntvRoundEntry = entity.getDynamicObjectCollection("tsirm_intvroundentry");
        DynamicObject roundEntry = tsrbsIntvRoundEntry.get(0);
        DynamicObjectCollection tsrbsIntvGroupEntry = roundEntry.getDynamicObjectCollection("tsirm_intvgroupentry");

        if (isAddNew) {
            tsrbsIntvGroupEntry.clear();
        }
        DynamicObjectCollection fRoundEntry = dataEntity.getDynamicObjectCollection("entryentity");
        DynamicObject groupEntry = fRoundEntry.get(0);
        DynamicObjectCollection fGroupEntry = groupEntry.getDynamicObjectCollection("subentryentity");
        final List<String> noBosUserNames = Lists.newArrayListWithCapacity(10);
        long interviewmethodId = 0;
        if (roundEntry.getDynamicObject("interviewmethod") != null) {
            interviewmethodId = roundEntry.getDynamicObject("interviewmethod").getLong("id");
        }
        for (int n = 0; n < fGroupEntry.size(); n++) {
            DynamicObject fGroup = fGroupEntry.get(n);
            Set<String> dontCopyKeys = new HashSet<>();
            dontCopyKeys.add("id");
            if (!isAddNew) {
                HRDynamicObjectUtils.copy(fGroup, tsrbsIntvGroupEntry.get(n), dontCopyKeys);
                IntvDateUtil.switchDateTime(fGroup, tsrbsIntvGroupEntry.get(n));
            } else {
                final DynamicObject newGroup = tsrbsIntvGroupEntry.addNew();
                HRDynamicObjectUtils.copy(fGroup, newGroup);
                IntvDateUtil.switchDateTime(fGroup, newGroup);
                // the group form holds its candidates in the columns groupappresid0 .. groupappresid19
                List<Long> appresIds = Lists.newArrayList();
                // Zero columns are skipped. Example: groupappresid0 = 7, groupappresid1 = 0 and
                // groupappresid2 = 9 give [7, 9]; candidates beyond twenty columns are not read.
                for (int i = 0; i < 20; i++) {
                    long appresid = fGroup.getLong("groupappresid" + i);
                    if(appresid != 0L){
                        appresIds.add(appresid);
                    }
                }
                DynamicObjectCollection dynamicObjectCollection = newGroup.getDynamicObjectCollection("groupcandate");
                // The candidate collection filled by the copy is emptied first, so the row holds
                // only the ids gathered above.
                dynamicObjectCollection.clear();
                getModel().setValue("groupcandate", appresIds.toArray(), n);
                if (!TSIRMPreDataEnum.KEY_1010.getId().equals(interviewmethodId)) {
                    this.getModel().setValue("addressdetail", null, n);
                }
                intvHr2intvColl(newGroup, n, noBosUserNames);
            }
        }
        return noBosUserNames;
    }

    /**
     * Sets recptheme from the receptionist message form's emailtheme only when the notice is on, a
     * receptionist is entered and the form is open. In every other case the theme is nulled.
     */
    private void processRecetionist(DynamicObject entity) {
        boolean copiNotice = entity.getBoolean("noticereceptionist");
        String msgPageId = getMsgPageIdByPageCache(CfgMsgRecvType.RECEIVER.getBaseDataId());
        String receptionist = entity.getString("receptionist");
        if (copiNotice && !HRStringUtils.isEmpty(receptionist) && !HRStringUtils.isEmpty(msgPageId) &&
                !Objects.isNull(this.getView().getView(msgPageId))) {
            String value = (String) this.getView().getView(msgPageId).getModel().getValue("emailtheme");
            entity.set("recptheme", value);
        } else {
            entity.set("recptheme", null);
        }
    }

    /**
     * noticecopiedperson reads the candidate message form; any other key reads the interviewer's
     * form. The theme is nulled when the notice is off or no form is open.
     */
    private void processTheme(DynamicObject entity, String noticeKey, String themeKey) {
        String msgPageId;
        if ("noticecopiedperson".equals(noticeKey)) {
            msgPageId = this.getMsgPageIdByPageCache(CfgMsgRecvType.CANDIDATE.getBaseDataId());
        } else {
            msgPageId = this.getMsgPageIdByPageCache(CfgMsgRecvType.INTERVIEWER.getBaseDataId());
        }
        boolean notice = entity.getBoolean(noticeKey);
        if (notice && !HRStringUtils.isEmpty(msgPageId) &&
                !Objects.isNull(getView().getView(msgPageId))) {
            String value = (String) (getView().getView(msgPageId)).getModel().getValue("emailtheme");
            entity.set(themeKey, value);
        } else {
            entity.set(themeKey, null);
        }

    }

    /**
     * When the notice is off, a non-empty theme is moved into the page cache under the theme key
     * and cleared on the entity. When the notice is on, a cached theme is written back.
     */
    private void processThemeCondition(DynamicObject entity, String chkNoticeinterviewer, String chkEmail2interviewer,
            String inteTheme2) {
        boolean intvNotice = entity.getBoolean(chkNoticeinterviewer);
        if (!intvNotice) {
            String inteTheme = entity.getString(inteTheme2);
            if (HRStringUtils.isNotEmpty(inteTheme)) {
                this.getPageCache().put(inteTheme2, entity.getString(inteTheme2));
                entity.set(inteTheme2, null);
            }
        } else {
            String recpThemeCache = this.getPageCache().get(inteTheme2);
            if (HRStringUtils.isNotEmpty(recpThemeCache)) {
                entity.set(inteTheme2, this.getPageCache().get(inteTheme2));
            }
        }
    }


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // An empty change set is ignored, and only the first change is used below.
        if (e.getChangeSet().length <= 0) {
            return;
        }
        String name = e.getProperty().getName();
        String intvorgfrm = (String) this.getModel().getValue("intvorgfrm");
        ChangeData changeData = e.getChangeSet()[0];
        // Any property whose name contains "notice" is passed to switchStatusByRole. Names other
        // than the three notice keys fall through there without effect.
        if (name.contains("notice")) {
            Boolean flage = (Boolean) changeData.getNewValue();
            switchStatusByRole(name, flage);
        } else if (name.equals("intvorgfrm")) {
            FormShowParameter showParameter = new FormShowParameter();
            // For A, B or C, a matching form is opened in flexpanelap6; D and other values open
            // nothing and give "". Outside C in add mode, the interview method defaults to the
            // record with id 1010.
            final String intvType = this.setCladPageAndGetIntvType(intvorgfrm, showParameter);
            if (!"C".equals(intvorgfrm)) {
                OperationStatus status = getView().getFormShowParameter().getStatus();
                if (OperationStatus.ADDNEW.equals(status)) {
                    getModel().setValue("interviewmethod", ArgIntvHelper.INSTANCE.getIntvMethod(1010L));
                }
            }
            // The page id and form type are replaced only when the shown parameter carries a page
            // id. Otherwise save keeps using the earlier embedded form.
            if (HRStringUtils.isNotEmpty(showParameter.getPageId())
            ) {
                this.getView().getPageCache().put(GROUP_FORM_PAGE_ID, showParameter.getPageId());
                this.getView().getPageCache().put("intv_form_type", intvType);
            }

        } else if (name.equals("interviewmethod")) {
            // For A and D, the embedded form is refreshed and its pending actions are pushed to
            // the client.
            if ("A".equals(intvorgfrm) || "D".equals(intvorgfrm)) {
                String pageId = this.getView().getPageCache().get(ArgIntvBaseEdit.GROUP_FORM_PAGE_ID);
                if (HRStringUtils.isNotEmpty(pageId)) {
                    IFormView view = this.getView().getView(pageId);
                    view.updateView();
                    this.getView().sendFormAction(view);
                }
            }
            // The open message forms are rebuilt because their variable map includes the interview
            // method and the round's interview theme.
            switchAll();
        } else if("interviewtheme".equals(name)){
            switchAll();
        }


    }

    /**
     * Re-applies each of the three notice flags from the model. Every flag that is on reopens its
     * message form with current variables, and every flag that is off closes it.
     */
    private void switchAll() {
        Boolean noticecopiedperson = (Boolean) this.getModelVal("noticecopiedperson");
        switchStatusByRole("noticecopiedperson", noticecopiedperson);
        Boolean noticereceptionist = (Boolean) this.getModelVal("noticereceptionist");
        switchStatusByRole("noticereceptionist", noticereceptionist);
        Boolean noticeinterviewer = (Boolean) this.getModelVal("noticeinterviewer");
        switchStatusByRole("noticeinterviewer", noticeinterviewer);
    }

    /**
     * Always returns the first round row and throws on an empty collection. switchStatus and
     * getIntvMethod depend on it.
     */
    private DynamicObject getRound() {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObjectCollection tsrbsIntvRoundEntry = dataEntity.getDynamicObjectCollection("tsirm_intvroundentry");
        return tsrbsIntvRoundEntry.get(0);
    }

    @NotNull
    private String setCladPageAndGetIntvType(String intvorgfrm, FormShowParameter showParameter) {
        String intvType;
        if ("A".equals(intvorgfrm)) {
            showParameter.setFormId("tsirm_commoninfo");
            showParameter.getOpenStyle().setShowType(ShowType.InContainer);
            showParameter.getOpenStyle().setTargetKey(FLEXPANELAP_6);
            intvType = "A";
            this.getView().showForm(showParameter);
        } else if ("B".equals(intvorgfrm)) {
            showParameter.setFormId("tsirm_unifarginfo");
            showParameter.getOpenStyle().setShowType(ShowType.InContainer);
            showParameter.getOpenStyle().setTargetKey(FLEXPANELAP_6);
            this.getView().showForm(showParameter);
            intvType = "B";
        } else if ("C".equals(intvorgfrm)) {
            showParameter.setFormId("tsirm_unifpersoninfo");
            showParameter.getOpenStyle().setShowType(ShowType.InContainer);
            showParameter.getOpenStyle().setTargetKey(FLEXPANELAP_6);
            this.getView().showForm(showParameter);
            intvType = "C";
        } else {
            intvType = "";
        }
        return intvType;
    }

    /**
     * Both edit mode and add mode use the arrange-interview message scene. Each notice key starts
     * from a copy of its own preset parameter entity, so the shared
     * presets are never changed.
     */
    private void switchStatusByRole(String name, Boolean flag) {

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        String category = CfgMsgScenes.ARRANGE_INTERVIEW.getBaseDataId();
        // Names other than these three keys do nothing. The chained setter returns the entity, so
        // the flag and scene are set in one statement.
        if ("noticecopiedperson".equals(name)) {
            InterviewPageParamEntity copiedPersonPageParamEntity = new InterviewPageParamEntity();
            BeanUtils.copyProperties(InterviewGnerateMailEntity.APPFILE_PAGEPARAMENTITY, copiedPersonPageParamEntity);
            copiedPersonPageParamEntity.setNoticeFalge(flag).setCfgMsgScenes(category);
            switchStatus(copiedPersonPageParamEntity);

        } else if ("noticereceptionist".equals(name)) {
            InterviewPageParamEntity receiverPageParamEntity = new InterviewPageParamEntity();
            BeanUtils.copyProperties(InterviewGnerateMailEntity.RECEPTIONIST_PAGEPARAMENTITY,receiverPageParamEntity);
            receiverPageParamEntity.setNoticeFalge(flag).setCfgMsgScenes(category);
            switchStatus(receiverPageParamEntity);
        } else if ("noticeinterviewer".equals(name)) {
            InterviewPageParamEntity interviewerPageParamEntity = new InterviewPageParamEntity();
            BeanUtils.copyProperties(InterviewGnerateMailEntity.INTVER_PAGEPARAMENTITY,interviewerPageParamEntity);
            interviewerPageParamEntity.setNoticeFalge(flag).setCfgMsgScenes(category);
            switchStatus(interviewerPageParamEntity);
        }
    }

    /**
     * When the notice is on, the fold spans are switched and a variable map is built for the
     * message form opened in the target container. When it is off, the spans are hidden, the open
     * message view is closed and the cached entity is removed, so later lookups for that type
     * return "".
     */
    private void switchStatus(InterviewPageParamEntity pageParamEntity) {
        final Boolean noticeFalge = pageParamEntity.getNoticeFalge();
        if (noticeFalge) {
            pageParamEntity.setFlodFlag(true);
            switchUpOrAn(pageParamEntity.getFlexUnflod());
            this.getView().setVisible(false, pageParamEntity.getFlexUnflod());
            this.getView().setVisible(true, pageParamEntity.getFlexCollapse());
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
            map.put("msgSceneType", pageParamEntity.getCfgMsgScenes());
            // The map holds: the round's interview theme as intvcategory, the method id (0 if
            // none), the fixed recruitment type 1030, today as yyyy-MM-dd, the first candidate's
            // name, and the current user's name and phone. At least one intvcandate row must
            // exist.
            map.put("intvcategory", getRound().getLong("interviewtheme.id"));
            map.put("msgReceiverType", pageParamEntity.getMsgReceiverTypeId());
            map.put("recruitmentType", 1030L);
            map.put("intvmethod", getIntvMethod());
            final DynamicObject dataEntity = getModel().getDataEntity();
            map.put("currentdaytime", LocalDate.now().format(DateTimeFormatter.ISO_LOCAL_DATE));
            String appfileName = ((DynamicObject) dataEntity.getDynamicObjectCollection("intvcandate").get(0)).getDynamicObject("fbasedataid").getString("name");
            map.put("interviewcandiname", appfileName);
            map.put("interviewarrangeperson", TSCRequestContext.getUserName());
            DynamicObject hrPhone = UserServiceHelper.getCurrentUser("phone");
            String hr_phone = hrPhone.getString("phone");
            map.put("interviewarrangephone", hr_phone);
            // Position-based variables are added from the record that getPosition loads.
            IntvVariableInfoHelper.setVariableInfoByPosition(map, this.getPosition());
            this.getView().setVisible(Boolean.TRUE, pageParamEntity.getTargetKey());

            showCfgMsgIncontainer(pageParamEntity.getTargetKey(), map, pageParamEntity);
        } else {
            this.getView().setVisible(Boolean.FALSE, pageParamEntity.getFlexUnflod(), pageParamEntity.getFlexCollapse());
            pageParamEntity.setFlodFlag(false);
            // A fresh entity copied from a preset usually has no page id, so the cached entry for
            // that receiver type supplies it.
            String msgPageId = StringUtils.isEmpty(pageParamEntity.getMsgPageId()) ? this.getMsgPageIdByPageCache(pageParamEntity.getMsgReceiverTypeId())
                    : pageParamEntity.getMsgPageId();
            if (StringUtils.isNotEmpty(msgPageId)) {
                IFormView msgView = getView().getView(msgPageId);
                if (msgView != null) {
                    msgView.close();
                    getView().sendFormAction(msgView);
                }
                pageParamEntity.setMsgPageId("");
                this.getView().setVisible(Boolean.FALSE, pageParamEntity.getTargetKey());
                this.getView().getPageCache().removeBigObject(pageParamEntity.getMsgReceiverTypeId());
            }
        }
    }

    /**
     * Returns the id of round row 0's interview method, or 0 when none is set.
     */
    private Long getIntvMethod() {
        DynamicObject round = getRound();
        DynamicObject interviewMethod = round.getDynamicObject("interviewmethod");
        return Objects.isNull(interviewMethod) ? 0L : interviewMethod.getLong("id");
    }


    /**
     * Opens tsirm_cfgmsgintegrate in the target container with the variables as parameters. Its
     * page id is recorded in the entity, and the entity is cached as JSON under the receiver
     * type's id. Reopening for the same type overwrites that entry, which save and
     * afterDoOperation read.
     */
    private void showCfgMsgIncontainer(String targetKey, Map<String, Object> map, InterviewPageParamEntity pageParamEntity) {
        String msgPageId = CommonShowForm2IntvUtil.showForm("tsirm_cfgmsgintegrate", targetKey, ShowType.InContainer, this.getView(), map);
        pageParamEntity.setMsgPageId(msgPageId);
        String msgReceiverTypeId = pageParamEntity.getMsgReceiverTypeId();
        this.getView().getPageCache().putBigObject(msgReceiverTypeId, JSON.toJSONString(pageParamEntity));
    }


    @Override
    public void click(EventObject evt) {
        Control sControl = (Control) evt.getSource();
        String key = sControl.getKey();
        // Only the twelve fold and unfold keys act here; other registered click keys pass through
        // unchanged.
        if (ArgIntvBaseEdit.PACK_UP_AND_AN.contains(key)) {
            switchUpOrAn(key);
        }
    }

    /**
     * Example: "copivectorapup" hides copiflexupspan and flexmsgcopi and shows copiflexanspan.
     * "copispanan" hides copiflexanspan and shows copiflexupspan and flexmsgcopi. A key shorter
     * than four characters makes substring throw.
     */
    private void switchUpOrAn(String key) {
        // the first four characters of the key name the recipient block (recp, inte, copi)
        int fNum = 4;
        String variateType = key.substring(0, fNum);
        String flexUpSpan = variateType + "flexupspan";
        String flexAnSpan = variateType + "flexanspan";
        String targetKey = "flexmsg" + variateType;
        if (!key.contains("vectorapup") && !key.contains("spanup")) {
            this.getView().setVisible(Boolean.FALSE, flexAnSpan);
            this.getView().setVisible(Boolean.TRUE, flexUpSpan, targetKey);
        } else {
            this.getView().setVisible(Boolean.FALSE, flexUpSpan, targetKey);
            this.getView().setVisible(Boolean.TRUE, flexAnSpan);
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String itemKey = evt.getItemKey();
        if ("bar_save".equals(itemKey)) {
            evt.setCancel(!IntvOperateUtils.invokeOperate(this.getView(), "arg_intv"));
        }
    }

    /**
     * Loads the files and collects one message per blocked file: a gray flow lock gives a lock
     * message and skips the status test, and any status other than IN_PROCESS gives a status
     * message. The licence check runs before these messages are shown; if it fails, false is
     * returned and only the licence error appears.
     */
    private Boolean validateHandle(List<Long> appFileIdList) {
        List<DynamicObject> appFileList = BaseHelper.selectByIdList(appFileIdList, "tsirm_appfilemdl");
        List<String> messageList = new ArrayList<>();
        appFileList.forEach(appFile -> {
            // The flow lock is queried one file at a time, and each result is looked up by that
            // file's id.
            Map<Long, String> flowLockData = AppFileFlowLockHelper.getFlowLockData(Lists.newArrayList(appFile));
            String flowLockStatus = flowLockData.get(appFile.getLong("id"));
            if (AppFileFlowLockStatusEnum.GRAY_LOCK.getStatus().equals(flowLockStatus)) {
                String errorMsg = String.format(Locale.ROOT, ResManager.loadKDString("%s已锁定，无法进行\"安排面试\"。", "ArgIntvBaseEdit_31", "tsc-tsirm-formplugin", new Object[0]), appFile.getString("name"));
                messageList.add(errorMsg);
                return;
            }
            String fileStatus = appFile.getString("filestatus");
            String fileStatusDesc = AppFileHelper.getFileStatusDesc(appFile);
            if (!AppFileStatusEnum.IN_PROCESS.getValue().equals(fileStatus)) {
                String errorMsg = String.format(Locale.ROOT, ResManager.loadKDString("%s处于%s状态，无法进行\"安排面试\"。", "ArgIntvBaseEdit_32", "tsc-tsirm-formplugin", new Object[0]), appFile.getString("name"), fileStatusDesc);
                messageList.add(errorMsg);
            }
        });

        if (!validateLicense(appFileList.stream().map(app->app.getLong("id")).collect(Collectors.toList()),this.getView())){
            return Boolean.FALSE;
        }

        if (CollectionUtils.isEmpty(messageList)) {
            return Boolean.TRUE;
        } else {
            // Example: four collected messages open one operation-result form, while two messages
            // become two separate error notifications. Any message makes the method return false.
            if (messageList.size() > 3) {
                String errorTitle = ResManager.loadKDString("安排面试失败。","ArgIntvBaseEdit_33", "tsc-tsirm-formplugin", new Object[0]);
                FormShowParameter formShowParameter = GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(errorTitle, messageList, false);
                this.getView().showForm(formShowParameter);
            } else {
                messageList.forEach(message -> {
                    this.getView().showErrorNotification(message);
                });
            }
        }
        return CollectionUtils.isEmpty(messageList);
    }


    /**
     * Returns true unless the certificate check reports FAIL; a FAIL whose infoType is FORBIDDEN
     * also returns true. Otherwise, the person ids in NEXISTID and EXCEPTID are loaded, their
     * names are joined with "、" before the licence message, the error is shown, and false is
     * returned.
     */
    private static boolean validateLicense(List<Long> appFileIds,IFormView formView) {
        List<Long> pids = AppFileHelper.getAppFilePid(appFileIds);
        Map<String, Object> resultMap = TSIRMCertCommonHelper.verifyCertByPid("2+TXFE9NU13A", "tsirm_appfile_view",pids);
        if ("FAIL".equals(resultMap.get("STATE").toString())) {
            Map<String, String> data = (Map<String, String>) resultMap.get("DATA");
            String message=data.get("infoType");
            if ("FORBIDDEN".equals(message)){
                return true;
            }else {
                List<Long> nexistids =  (List<Long> )resultMap.get("NEXISTID");
                List<Long> exceptids =  (List<Long> )resultMap.get("EXCEPTID");
                List<Long> resultList = new ArrayList<>(16);
                if (nexistids != null && nexistids.size()!=0){
                    resultList.addAll(nexistids);
                }
                if (exceptids != null && exceptids.size()!=0){
                    resultList.addAll(exceptids);
                }
                Map<Long, DynamicObject> personByPids = TSIRMCertCommonHelper.getPersonByPids(resultList);
                StringBuilder sbd = new StringBuilder();
                for (Map.Entry<Long, DynamicObject> dynamicObjectEntry : personByPids.entrySet()) {
                    DynamicObject person = dynamicObjectEntry.getValue();
                    sbd.append(person.getString("name"));
                    sbd.append("、");
                }
                // Drops the trailing separator. Example: persons A and B give "A、B".
                String nameTips = sbd.substring(0, sbd.length()-1);
                formView.showErrorNotification(nameTips + ResManager.loadKDString("许可校验异常，无法执行该操作，请联系系统管理员确认许可信息。", "ResumeFilterHelper_3", "tsc-tsirm-business", new Object[]{}));
                return false;
            }
        }
        return true;
    }

    /**
     * Runs after any operation whose option carries cfgMsgVariableValue, not only after save. The
     * JSON is read as a map from receiver-type base-data id to that type's receiver list, and each
     * type's list goes to its own open message form.
     */
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        FormOperate source = (FormOperate) afterDoOperationEventArgs.getSource();
        if (source.getOption().containsVariable("cfgMsgVariableValue")) {
            String variableValue = source.getOption().getVariableValue("cfgMsgVariableValue");
            Map<String, List<Map<String, String>>> list =
                    (Map<String, List<Map<String, String>>>) JSON.parseObject(variableValue, Map.class);
            String appfileMsgPageId = this.getMsgPageIdByPageCache(CfgMsgRecvType.CANDIDATE.getBaseDataId());
            String interviewMsgPageId = this.getMsgPageIdByPageCache(CfgMsgRecvType.INTERVIEWER.getBaseDataId());
            String receptionistMsgPageId = this.getMsgPageIdByPageCache(CfgMsgRecvType.RECEIVER.getBaseDataId());

            sendMsg(appfileMsgPageId, list.get(CfgMsgRecvType.CANDIDATE.getBaseDataId()));
            sendMsg(interviewMsgPageId, list.get(CfgMsgRecvType.INTERVIEWER.getBaseDataId()));
            sendMsg(receptionistMsgPageId, list.get(CfgMsgRecvType.RECEIVER.getBaseDataId()));
        }
    }

    /**
     * An empty page id sends nothing. The list is stored as receiver_list even when the map had no
     * entry for that type, and the message form's sendmessage operation then runs.
     */
    private void sendMsg(String msgPageId, List<Map<String, String>> msgParamMap) {
        if (ObjectUtils.isNotEmpty(msgPageId)) {
            IFormView msgView = getView().getView(msgPageId);
            msgView.getFormShowParameter().getCustomParams().put("receiver_list", msgParamMap);
            msgView.invokeOperation("sendmessage");
        }
    }

    /**
     * The position custom parameter is required. Its record supplies the createorg, reccategory
     * and recruscene fields that setDefaultIntEvaTable caches, and it also feeds the message
     * variables.
     */
    private DynamicObject getPosition() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object position = formShowParameter.getCustomParams().get("position");
        Long positionId = Long.valueOf(position.toString());
        final ArgIntvHelper argIntvHelper = new ArgIntvHelper();
        DynamicObject dynamicObject = argIntvHelper.selectPosCat(positionId);

        return dynamicObject;
    }

    /**
     * Header fields whose business-changed flag beforeClosed clears. Names missing from the entity
     * type are skipped.
     */
    public static final String[] UN_CHANGED_PROPS = new String[] {"name","number","txtmailunawares_tag","txtmailcandidate_tag",
            "txtmailinterviewer_tag",
            "recptheme","copitheme","intetheme",
            "intvorgfrm","intvcandate",
            "noticecopiedperson","noticereceptionist",
            "noticeinterviewer"};

    /**
     * The twelve fold and unfold control keys that click passes to switchUpOrAn. Each begins with
     * the four-letter recipient prefix that switchUpOrAn cuts off.
     */
    private static final Set<String> PACK_UP_AND_AN = new HashSet<>();

    static {
        PACK_UP_AND_AN.add("recpvectorapup");
        PACK_UP_AND_AN.add("recpvectorapan");
        PACK_UP_AND_AN.add("intevectorapup");
        PACK_UP_AND_AN.add("intevectorapan");
        PACK_UP_AND_AN.add("copivectorapup");
        PACK_UP_AND_AN.add("copivectorapan");
        PACK_UP_AND_AN.add("recpspanup");
        PACK_UP_AND_AN.add("recpspanan");
        PACK_UP_AND_AN.add("intespanup");
        PACK_UP_AND_AN.add("intespanan");
        PACK_UP_AND_AN.add("copispanup");
        PACK_UP_AND_AN.add("copispanan");
    }
}
