/*
 * Drives a form on which an applicant replies to an interview invitation by accepting it, or by
 * refusing it with reasons. The task id and an encrypted phone value come in as custom show
 * parameters. Before data binding, the phone on the task's application is encrypted and compared
 * with the passed value. A match selects the panels from the reply deadline, the task status and
 * any stored answer; a mismatch shows only a no-access message. The submit button checks the same
 * things again, saves the answer on the task, notifies the interview arranger and writes an
 * operation record, while the modify button reopens the answer form.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.intv.service.IntvAppfileTaskHelper;
import kd.tsc.tsirm.business.domain.intv.service.oprecord.IntvOpRecordService;
import kd.tsc.tsirm.common.util.IntvDateUtil;
import kd.tsc.tsrbs.common.utils.EncryptionDecryptUtil;

public class IntvAnswerEdit extends HRDataBaseEdit implements BeforeF7SelectListener {
    /**
     * Keys of the form's panels, labels, buttons and fields that the visibility switches below
     * show and hide. SPECIFICREASON is the free-text field "refusalcause", which is read from the
     * form and also written to the task under that key.
     */
    public static final String NONJOINFLEX        = "nonjoinflex";
    public static final String ANSWERFLEX         = "answerflex";
    public static final String JOINGROUP          = "joingroup";
    public static final String BUTTONAP           = "buttonap";
    public static final String JOINFLEXAP         = "joinflexap";
    public static final String JOINSTATUS         = "joinstatus";
    public static final String SPECIFICREASON     = "refusalcause";
    public static final String INTVOUTTIME        = "intvouttime";
    public static final String LBL_SHOWOUTTIME    = "outtimemsg";
    public static final String REFUSERESON        = "refusereson";
    public static final String RECRURSN           = "recrursn";
    public static final String MODIFYAP = "modifyap";
    public static final String IMG_ANSEWE = "imganswer";
    public static final String INTERVIEWARRANGER = "interviewarranger";
    // The field key is lower case: "INTERVIEWTITLE" read no value, so the notice said "…您安排的null".
    public static final String INTERVIEWTITLE = "interviewtitle";

    /**
     * A refusal reason whose base-data id equals this value makes the free-text reason field
     * visible and required; see initRefusalCauseVisable.
     */
    public static final long    OTHERNUM = 1030030L;
    /**
     * Message type passed to the message center by sendHrMessage.
     */
    public static final String NOTICE = "notice";
    public static final String APPLICATION = "application";

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // 绑定单据界面事件的监听器
        this.addClickListeners(BUTTONAP, MODIFYAP);
        MulBasedataEdit refuseresonControl = (MulBasedataEdit) this.getView().getControl(REFUSERESON);
        if (!Objects.isNull(refuseresonControl)){
            refuseresonControl.addBeforeF7SelectListener(this);
        }
    }
    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        boolean checkAuthRes = this.checkAuth();
        if (checkAuthRes){
            //校验是否面试要开始了
            this.initVisible();
        }else {
            // Reuses the out-of-time panel and label to show the access message, and hides every
            // reply control.
            this.getView().setVisible(Boolean.TRUE, INTVOUTTIME, LBL_SHOWOUTTIME);
            this.getView().setVisible(Boolean.FALSE, JOINSTATUS, MODIFYAP,ANSWERFLEX,IMG_ANSEWE);
            Label label = (Label) this.getControl(LBL_SHOWOUTTIME);
            label.setText(ResManager.loadKDString("您无权访问，请检查地址是否正确。", "IntvAnswerEdit_0", "tsc-tsirm-formplugin"));
        }
    }
    /**
     * Returns true only when the encrypted phone of the task's application equals the "phone"
     * custom parameter exactly; every other case returns false. The click handler calls it again,
     * so a submit is rejected even if the page was bound without access.
     */
    public boolean checkAuth() {
        boolean res = false;
        String appfilePhone = this.getAppfilePhone();
        //获取参数串
        String appfilePhoneSec = EncryptionDecryptUtil.getEncryptStr(appfilePhone);
        String appPhoneSecParamValue = this.getAppPhoneSec();
        if (appfilePhoneSec.equals(appPhoneSecParamValue)){
            return true;
        }
        return res;
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        BasedataEdit source = (BasedataEdit) beforeF7SelectEvent.getSource();
        String key = source.getKey();
        if (REFUSERESON.equals(key)){
            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            showParameter.setFormId("bos_listf7_tsc");
        }
    }

    /**
     * Reads the phone from the task's application. It returns the initial empty value when the
     * task or its application is missing, and checkAuth then compares that value as usual.
     */
    public String getAppfilePhone() {
        String appfilePhone = "";
        Long appfileTaskId = this.getAppfileTaskId();
        DynamicObject appFileTaskDO = IntvAppfileTaskHelper.getInstance().queryAppfileTaskById(appfileTaskId);
        if (appFileTaskDO == null){
            return appfilePhone;
        }
        if (appFileTaskDO.getDynamicObject(APPLICATION) == null){
            return appfilePhone;
        }
        appfilePhone = appFileTaskDO.getDynamicObject(APPLICATION).getString("phone");
        return appfilePhone;

    }
    /**
     * Loads the task again on every call with the default field set, so each caller gets a fresh
     * copy rather than a shared one.
     */
    public DynamicObject getIntvDynamicObject() {
        //获取前端传参
        Long appfileTaskId = this.getAppfileTaskId();
        DynamicObject dynamicObject = IntvAppfileTaskHelper.getInstance().queryAppfileTaskById(appfileTaskId);
        return dynamicObject;
    }

    /**
     * The parameter may be any object, so it is turned into text and parsed. When it is absent the
     * id is 0, and text that is not a number throws NumberFormatException.
     */
    public Long getAppfileTaskId() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        Long appfileTaskId = 0L;
        if (customParams.get("appfileTaskId") != null){
            appfileTaskId = Long.parseLong(customParams.get("appfileTaskId").toString());
        }
        return appfileTaskId;
    }

    public String getAppPhoneSec() {
        String appPhoneSec = "";
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        if (customParams.get("phone") !=null){
            appPhoneSec =customParams.get("phone").toString();
        }
        return appPhoneSec;
    }

    /**
     * Checks run in a fixed order: deadline first, then cancellation (status "B"), then the stored
     * answer. A closed interview therefore shows the deadline message even when it is also
     * cancelled. When no task is found, the form keeps its designed visibility.
     */
    public void initVisible() {
        DynamicObject appfileTask = IntvAppfileTaskHelper.getInstance().
                queryAppfileTaskById(this.getAppfileTaskId(), "applicationanswer,taskstatus,application");
        if (appfileTask ==null){
            return;
        }
        Label nameLabel = (Label) this.getControl("labelap");
        // The applicant's name, followed by a full-width comma, greets the applicant in the label.
        nameLabel.setText(appfileTask.getString("application.name").concat("，"));
        String answerState = appfileTask.getString("applicationanswer");
        String appfileTaskStatus = appfileTask.getString("taskstatus");
        if (!this.checkIntvTime()){
            this.getView().setVisible(Boolean.TRUE, INTVOUTTIME, LBL_SHOWOUTTIME);
            this.getView().setVisible(Boolean.FALSE, JOINSTATUS, MODIFYAP,ANSWERFLEX,IMG_ANSEWE);
            Label label = (Label) this.getControl(LBL_SHOWOUTTIME);
            label.setText(ResManager.loadKDString("由于您未在规定面试时间前答复，目前该面试已关闭", "IntvAnswerEdit_5", "tsc-tsirm-formplugin"));
            return;
        }
        if (appfileTaskStatus.equals("B")){
            this.getView().setVisible(Boolean.TRUE, INTVOUTTIME, LBL_SHOWOUTTIME);
            this.getView().setVisible(Boolean.FALSE, JOINSTATUS, MODIFYAP,ANSWERFLEX,IMG_ANSEWE);
            Label label = (Label) this.getControl(LBL_SHOWOUTTIME);
            label.setText(ResManager.loadKDString("面试已取消", "IntvAnswerEdit_6", "tsc-tsirm-formplugin"));
            return;
        }
        // Answer "A" means no reply yet, so the answer form is shown. "B" shows the accepted
        // result, and any other value shows the refused result.
        if (answerState.equals("A")) {
            this.getView().setVisible(Boolean.FALSE, NONJOINFLEX,JOINFLEXAP,SPECIFICREASON,INTVOUTTIME);
            this.getView().setVisible(Boolean.TRUE, ANSWERFLEX);
        } else {
            if (answerState.equals("B")){
                String msgStr = ResManager.loadKDString("参加", "IntvAnswerEdit_1", "tsc-tsirm-formplugin");
                Label label = (Label) this.getControl(JOINSTATUS);
                label.setText(msgStr);
                this.getView().setVisible(Boolean.FALSE, ANSWERFLEX, INTVOUTTIME);
                this.getView().setVisible(Boolean.TRUE, JOINFLEXAP);
            }else {
                String msgStr = ResManager.loadKDString("不参加", "IntvAnswerEdit_2", "tsc-tsirm-formplugin");
                Label label = (Label) this.getControl(JOINSTATUS);
                label.setText(msgStr);
                this.getView().setVisible(Boolean.FALSE, ANSWERFLEX, INTVOUTTIME);
                this.getView().setVisible(Boolean.TRUE, JOINFLEXAP);
            }
        }
    }

    /**
     * Returns true exactly when IntvDateUtil.intvTimeIsBeforeNow returns false for the interview
     * group's date and start time. Callers treat false as the reply window being closed.
     */
    public boolean checkIntvTime() {
        boolean isOutTime =false;
        DynamicObject intvDynamicObject = this.getIntvDynamicObject();
        DynamicObject group = intvDynamicObject.getDynamicObject("intvgroup");
        java.util.Date intvStartTime = group.getDate("intvdate");
        Long intvStartTimeLong = group.getLong("intvstarttime");
        boolean checktime = IntvDateUtil.intvTimeIsBeforeNow(intvStartTime,intvStartTimeLong);
        if (!checktime){
            isOutTime =true;
        }
        return isOutTime;
    }


    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String name = evt.getProperty().getName();
        if (JOINGROUP.equals(name)){
            // Only the first change in the set is read, which covers a single-value field such as
            // the join radio group.
            ChangeData changeData = evt.getChangeSet()[0];
            String newValue = (String)changeData.getNewValue();
            // Join value "2" (refuse) opens the section for refusal reasons; "1", "3" or any other
            // value hides it again.
            if ("2".equals(newValue)){
                this.getView().setVisible(Boolean.TRUE, NONJOINFLEX);
            }else {
                this.getView().setVisible(Boolean.FALSE, NONJOINFLEX);
            }
        }
        if (REFUSERESON.equals(name)){
            this.initRefusalCauseVisable();
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // Steps on submit, in order: access check, deadline and cancellation check, input check,
        // save, UI switch, message to the arranger, then the operation record. Any failed check
        // returns before anything is saved.
        if (BUTTONAP.equals(key)){
            if (!this.checkAuth()){
                return;
            }
            // The reply window and cancellation are checked again, since the page may have been
            // opened before the interview started or was cancelled.
            DynamicObject taskState = IntvAppfileTaskHelper.getInstance().
                    queryAppfileTaskById(this.getAppfileTaskId(), "taskstatus");
            if (!this.checkIntvTime() || (taskState != null && "B".equals(taskState.getString("taskstatus")))){
                // Rebinding the panels shows the applicant why the reply was refused (closed or
                // cancelled) instead of the stale answer form.
                this.initVisible();
                return;
            }
            DynamicObject dataEntity = getModel().getDataEntity();
            String joinResult = dataEntity.getString(JOINGROUP);
            Label label = (Label) this.getControl(JOINSTATUS);
            DynamicObject intvDynamicObject = this.getIntvDynamicObject();
            DynamicObject application = intvDynamicObject.getDynamicObject(APPLICATION);
            DynamicObject argintv = intvDynamicObject.getDynamicObject("argintv");
            DynamicObjectCollection refusereson = dataEntity.getDynamicObjectCollection(REFUSERESON);
            // getShowMsg validates the choice before the task is saved: it used to run after the save, so
            // no choice or a refusal without reasons was stored as answer "C".
            String msgStr = this.getShowMsg(joinResult,refusereson);
            // An empty text means getShowMsg has already shown an error notification, so nothing
            // is saved or sent.
            if (msgStr.equals("")){
                return;
            }
            DynamicObject appfileTask = IntvAppfileTaskHelper.getInstance().queryAppTaskInfo(this.getAppfileTaskId());
            // Only "1" is stored as answer "B". Every other join value is stored as "C".
            appfileTask.set("applicationanswer","1".equals(joinResult)?"B":"C");
            // The selected reasons and the free text are copied onto the task even on acceptance;
            // after modify they are empty.
            appfileTask.set(RECRURSN,refusereson);
            appfileTask.set(SPECIFICREASON,this.getModel().getValue(SPECIFICREASON));
            IntvAppfileTaskHelper.getInstance().updateTasks(appfileTask);
            this.getView().setVisible(Boolean.FALSE,  ANSWERFLEX);
            this.getView().setVisible(Boolean.TRUE, JOINFLEXAP);
            label.setText(msgStr);
            //给面试安排人发消息
            this.sendHrMessage(argintv.getDynamicObject(INTERVIEWARRANGER).getLong("id"),
                    application.getString("name"), msgStr, argintv.getString(INTERVIEWTITLE));
            //记录答复操作记录
            String refusalcause = this.getModel().getValue(SPECIFICREASON).toString();
            if ("1".equals(joinResult)){
                IntvOpRecordService.getInstance().replyAcceptOR(application, argintv.getString("interviewtitle"));
            }
            if ("2".equals(joinResult)) {
                IntvOpRecordService.getInstance().replyRefuseOR(application,
                        refusereson, refusalcause, argintv.getString("interviewtitle"), this.getView());
            }
        }
        if (MODIFYAP.equals(key)){
            // Resets the form to the unanswered state. Join value "3" is the "not chosen" value,
            // so a new submit is rejected until the applicant picks again. The free text and the
            // reasons are cleared so that stale values from the last reply are not saved.
            this.getView().setVisible(Boolean.FALSE, NONJOINFLEX,JOINFLEXAP,SPECIFICREASON);
            this.getView().setVisible(Boolean.TRUE, ANSWERFLEX);
            this.getView().setVisible(Boolean.FALSE, NONJOINFLEX);
            this.getModel().setValue(SPECIFICREASON,"");
            this.getModel().getDataEntity();
            this.getModel().setValue(REFUSERESON,null);
            this.getModel().setValue(JOINGROUP, "3");
        }
    }

    /**
     * Both validates the reply and builds the result text. Value "1" needs nothing more; "3" is
     * rejected; any other value needs at least one reason. An empty result tells the caller to
     * stop, and the error notification has already been shown.
     */
    public String getShowMsg(String joinResult, DynamicObjectCollection refusereson) {
        String msgStr = "";
        if ("1".equals(joinResult)){
            msgStr = ResManager.loadKDString("参加", "IntvAnswerEdit_1", "tsc-tsirm-formplugin");
        }else if ("3".equals(joinResult)) {
            this.getView().showErrorNotification(ResManager.loadKDString("请选择是否参加。","IntvAnswerEdit_7", "tsc-tsirm-formplugin"));
        } else {
            if (refusereson.size()==0){
                this.getView().showErrorNotification(ResManager.loadKDString("请选择拒绝原因。", "IntvAnswerEdit_8", "tsc-tsirm-formplugin"));
            }else {
                msgStr = ResManager.loadKDString("不参加", "IntvAnswerEdit_2", "tsc-tsirm-formplugin");
            }
        }
        return msgStr;
    }

    /**
     * The free-text reason is visible and required as soon as any selected reason matches
     * OTHERNUM. Example: reasons with ids 5 and 1030030 make it visible; id 5 alone hides it.
     */
    public void initRefusalCauseVisable() {
        DynamicObject dataEntity = getModel().getDataEntity();
        DynamicObjectCollection refusereson = dataEntity.getDynamicObjectCollection(REFUSERESON);
        boolean showRefusalCause = false;
        for (DynamicObject dynamicObject : refusereson) {
            //获取拒绝原因台账基础资料Id
            if (dynamicObject.getDynamicObject("fbasedataid").getLong("id") == OTHERNUM) {
                //状态赋值
                showRefusalCause = true;
            }
        }
        if (showRefusalCause){
            this.getView().setVisible(Boolean.TRUE, SPECIFICREASON);
            //特定原因必填
            TextEdit  textEdit =  (TextEdit) this.getView().getControl(SPECIFICREASON);
            textEdit.setMustInput(true);
        }else {
            this.getView().setVisible(Boolean.FALSE, SPECIFICREASON);
            // The hidden free text is cleared so that a value typed earlier is not saved with
            // reasons that no longer need it.
            this.getModel().setValue(SPECIFICREASON,"");
            //特定原因非必填
            TextEdit  textEdit =  (TextEdit) this.getView().getControl(SPECIFICREASON);
            textEdit.setMustInput(false);
        }
    }
    /**
     * 发送HR答复消息
     */
    private Long sendHrMessage(Long hrId, String appFileName, String answerResult, String intvTitle) {
        //发送消息
        MessageInfo message = new MessageInfo();
        message.setType(NOTICE);
        message.setTitle(ResManager.loadKDString("答复通知","IntvAnswerEdit_4", "tsc-tsirm-formplugin"));
        List<Long> hrIds = Lists.newArrayList();
        hrIds.add(hrId);
        message.setUserIds(hrIds);
        message.setSenderId(0L);
        message.setTag(ResManager.loadKDString("答复通知","IntvAnswerEdit_4", "tsc-tsirm-formplugin"));
        // The content is formatted before it is handed to loadKDString, so the resource text is
        // the already filled-in sentence.
        message.setContent(ResManager.loadKDString(
                String.format("%s答复%s您安排的%s", appFileName, answerResult, intvTitle),
                "IntvAnswerEdit_3",
                "tsc-tsirm-formplugin"));
        Long send = MessageCenterServiceHelper.sendMessage(message);
        return send;
    }
}
