package kd.tsc.tsirm.formplugin.web.intv.interveranswer;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.intv.service.IntvTaskHelper;
import kd.tsc.tsirm.business.domain.intv.service.interveranswer.GroupEntity;
import kd.tsc.tsirm.business.domain.intv.service.interveranswer.InteRverAnswerHelper;
import kd.tsc.tsirm.business.domain.intv.service.interveranswer.InteRverAnswerPageParam;
import kd.tsc.tsirm.business.domain.resumefilter.service.ResumerFilterBiz;
import kd.tsc.tsirm.common.util.FormShowUtils;
import kd.tsc.tsirm.common.util.IntvDateUtil;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.common.utils.EncryptionDecryptUtil;

public class InteRverAnswerPlugin extends HRDynamicFormBasePlugin {

    public static List<GroupEntity> groups = new ArrayList<GroupEntity>(0);


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //添加监听事件
        addItemClickListeners(new String[]{"toolbtn"});
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        boolean taskStateChange = checkTaskState();
        if (!taskStateChange) {
            showRefresBox();
            return;
        } else {
            if (itemKey.equals("btnagree")) {
                inteRverAnswerAgree();
            } else if (itemKey.equals("btnrefuse")) {
                inteRverAnswerRefuse();
            } else if (itemKey.equals("btntransfer")) {
                FormShowParameter formShowParameter = new FormShowParameter();
                formShowParameter.setFormId("tsirm_intvanstransfer");
                formShowParameter.setCustomParam("group",groups);
                formShowParameter.setCustomParam("transferType","multiple");
                formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                formShowParameter.setCloseCallBack(new CloseCallBack(this,"tsirm_interveranswer"));
                this.getView().showForm(formShowParameter);
            }

        }
    }

    private boolean checkTaskState() {
        boolean isHaveChangeGroup = false;
        List<GroupEntity> taskStateIsNotC = new ArrayList<>();
        InteRverAnswerPageParam pageParam = getPageParam();
        DynamicObject[] intvevlInfosAll = InteRverAnswerHelper.getAllIntvevlInfos(pageParam.getArgIntvId());

        for (int i = 0; i < groups.size(); i++) {
            DynamicObject[] intvevlInfos = InteRverAnswerHelper.getIntvevlInfosByGroupId(intvevlInfosAll,groups.get(i).getGroupId());
            Boolean checkTaskStateC = InteRverAnswerHelper.checkAnswerState(groups.get(i), intvevlInfos);
            if (!checkTaskStateC) {
                taskStateIsNotC.add(groups.get(i));
            }
        }
        if (taskStateIsNotC.size() == 0) {
            isHaveChangeGroup = true;
        }
        return isHaveChangeGroup;
    }

    public void showRefresBox() {

        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("bar_cancle", this);
        this.getView().showConfirm(String.format(Locale.ROOT, ResManager.loadKDString("数据已发生变化，请刷新页面重试", "CancelIntvConfirmMessagePlugin_4", "tsc-tsirm-formplugin"),"提示"), MessageBoxOptions.YesNo, confirmCallBackListener);


    }

    //拒绝面试评估
    public void inteRverAnswerRefuse() {
        boolean isHaveRefuseGroup = false;
        List<GroupEntity> rverAnswerAgreeGroups = new ArrayList<GroupEntity>();
        InteRverAnswerPageParam pageParam = getPageParam();
        DynamicObject[] intvevlInfosAll = InteRverAnswerHelper.getAllIntvevlInfos(pageParam.getArgIntvId());
        for (GroupEntity group : groups) {
            DynamicObject[] intvevlInfos = InteRverAnswerHelper.getIntvevlInfosByGroupId(intvevlInfosAll,group.getGroupId());
            boolean checkRverAnswerRefuseState = InteRverAnswerHelper.checkRverAnswerRefuseState(group, intvevlInfos);
            if (checkRverAnswerRefuseState) {
                rverAnswerAgreeGroups.add(group);
                isHaveRefuseGroup = true;
            }
        }
        InteRverAnswerHelper.rverAnswerRefuse(rverAnswerAgreeGroups);
        if (isHaveRefuseGroup) {
            setGroupFlexShowForm(groups);
        }
    }

    //接收面试评估
    public void inteRverAnswerAgree() {
        boolean isHaveAgreeGroup = false;
        List<GroupEntity> rverAnswerAgreeGroups = new ArrayList<GroupEntity>();
        InteRverAnswerPageParam pageParam = getPageParam();
        DynamicObject[] intvevlInfosAll = InteRverAnswerHelper.getAllIntvevlInfos(pageParam.getArgIntvId());
        for (int i = 0; i < groups.size(); i++) {
            DynamicObject[] intvevlInfos = InteRverAnswerHelper.getIntvevlInfosByGroupId(intvevlInfosAll,groups.get(i).getGroupId());
            Boolean checkRverAnswerAgreeState = InteRverAnswerHelper.checkRverAnswerAgreeState(groups.get(i), intvevlInfos);
            if (checkRverAnswerAgreeState) {
                rverAnswerAgreeGroups.add(groups.get(i));
                isHaveAgreeGroup = true;
            }
        }
        InteRverAnswerHelper.rverAnswerAgree(rverAnswerAgreeGroups);
        if (isHaveAgreeGroup) {
            setGroupFlexShowForm(groups);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        if (messageBoxClosedEvent.getResult().getValue() == 6) {
            initTaskInfo();
        }
    }



    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if (closedCallBackEvent.getReturnData() != null) {
            initTaskInfo();
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        initTaskInfo();
    }

    //初始化数据
    private void initTaskInfo() {
        long userId  = TSCRequestContext.getUserId();
        InteRverAnswerPageParam pageParam = getPageParam();
        boolean checkRequestUserAuth = checkRequestUser(pageParam,userId);
        if (!checkRequestUserAuth){
            initNoAuth();
            return;
        }
        groups = InteRverAnswerHelper.getIntvGroupsByIntvId(pageParam.getArgIntvId(), userId);
        setGroupFlexShowForm(groups);
        initHeadButtonAndLableInfo(groups);
    }

    private void initHeadButtonAndLableInfo(List<GroupEntity> groups) {
        Boolean checkIntvelDate = Boolean.FALSE;

        this.getView().setVisible(Boolean.TRUE, new String[]{"toolbtn"});
        this.getView().setVisible(Boolean.FALSE, new String[]{"flexlableinfo", "flexnoauth"});

        for (int i = 0; i < groups.size(); i++) {
            boolean checktime = IntvDateUtil.intvTimeIsBeforeNow(groups.get(i).getIntvDateTypeDate(), groups.get(i).getIntvStartTimeTypeLong());
            if (!checktime) {
                checkIntvelDate = Boolean.TRUE;
            }
        }

        if (!checkIntvelDate) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"toolbtn"});
            Label label = this.getControl("lbltextinfo");
            label.setText(ResManager.loadKDString("面试已结束", "IntvTimeOutText", "tsc-tsirm-formplugin"));
            this.getView().setVisible(Boolean.TRUE, new String[]{"flexlableinfo"});
        }

        int entableNum = 0;
        int passedpNnum = 0;
        int cancelNum=0;
        DynamicObject[] tasks = InteRverAnswerHelper.getIntvTasks(groups);
        for (int i = 0; i < tasks.length; i++) {
            String enableState = tasks[i].getString("enable");
            String interveranswer = tasks[i].getString("interveranswer");
            String taskState=tasks[i].getString("taskstatus");
            if ("1".equals(enableState)) {
                entableNum++;
            }
            if (interveranswer.equals("D")) {
                passedpNnum++;
            }
            if(taskState.equals("C")){
                cancelNum++;
            }
        }

        if (entableNum == 0 && passedpNnum != tasks.length) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"toolbtn"});
            Label label = this.getControl("lbltextinfo");
            label.setText(ResManager.loadKDString("面试已失效", "IntvInvalidText", "tsc-tsirm-formplugin"));
            this.getView().setVisible(Boolean.TRUE, new String[]{"flexlableinfo"});
        }else if (entableNum == 0 && passedpNnum == tasks.length) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"toolbtn"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexlableinfo"});
        }
        if (cancelNum==tasks.length){
            this.getView().setVisible(Boolean.FALSE, new String[]{"toolbtn"});
            Label label = this.getControl("lbltextinfo");
            label.setText(ResManager.loadKDString("面试已取消", "IntvInvalidText", "tsc-tsirm-formplugin"));
            this.getView().setVisible(Boolean.TRUE, new String[]{"flexlableinfo"});
        }
    }

    private boolean checkRequestUser(InteRverAnswerPageParam pageParam, long userId) {
        boolean res = false;
        //当前用户加密
        String userIdMdStr = EncryptionDecryptUtil.getEncryptStr(userId);
        if (pageParam.getParamFrom().equals("page_param_workflow_task")){
            return true;
        }
        if (pageParam.getInterviewerIdSecretStr().equals(userIdMdStr)){
            return true;
        }
        return res;
    }


    private void initNoAuth() {
        this.getView().setVisible(Boolean.FALSE, new String[]{"flexlableinfo", "flexgroup", "flextool"});
        this.getView().setVisible(Boolean.TRUE, new String[]{"flexnoauth"});
    }

    private InteRverAnswerPageParam getPageParam() {
        InteRverAnswerPageParam pageParam = new InteRverAnswerPageParam();
        Map<String,Object> params = this.getView().getFormShowParameter().getCustomParams();
        Long taskId = (Long)this.getView().getFormShowParameter().getCustomParam("taskId");
        if (taskId!=null){
            DynamicObject hitask = QueryServiceHelper.queryOne("wf_hitaskinst", "businesskey", new QFilter("processinstanceid", "=", taskId).toArray());
            Long businessKey ;
            if (Objects.isNull(hitask)) {
                businessKey = ResumerFilterBiz.init().getNodeIdByBusinesskey(taskId);
            }
            else {
                businessKey = hitask.getLong("businesskey");
            }
            pageParam.setParamFrom("page_param_workflow_task");
            QFilter qFilterTask = new QFilter("id", "=", businessKey);
            DynamicObject intvTask = IntvTaskHelper.getInstance().getIntvTaskObj(qFilterTask);
            DynamicObject intv = intvTask.getDynamicObject("argintv");
            pageParam.setArgIntvId(intv.getLong("id"));
        }else {
            pageParam.setParamFrom("page_param_email");
            pageParam.setArgIntvId(getPageParamArgIntvId(params));
            pageParam.setInterviewerIdSecretStr(getPageParamInterviewerIdSecret(params));
            pageParam.setIntvTaskIds(getPageParamTaskIds(params));
        }
        return pageParam;
    }

    private Long getPageParamArgIntvId(Map<String, Object> params) {
        Long argIntvId = 0L;
        if (params.get("argintvid")!=null) {
            argIntvId = Long.valueOf(params.get("argintvid").toString());
        }
        return argIntvId;
    }

    private List<Long> getPageParamTaskIds(Map<String, Object> params) {
        List<Long> taskIds =  new ArrayList<Long>() ;
        if (params.get("taskids")!=null && !"".equals(params.get("taskids"))){
            String[] taskIdStrs = params.get("taskids").toString().split(",");
            for (int i = 0 ; i < taskIdStrs.length ; i++){
                taskIds.add(Long.valueOf(taskIdStrs[i]));
            }
        }
        return taskIds;
    }

    private String getPageParamInterviewerIdSecret(Map<String, Object> params) {
        String interviewerIdSecretStr =  "";
        if (params.get("interviewerIdSecretStr")!=null){
            interviewerIdSecretStr = params.get("interviewerIdSecretStr").toString();
        }
        return interviewerIdSecretStr;
    }

    //显示布局动态表单
    private void setGroupFlexShowForm(List<GroupEntity> intvGroups) {
        Container flexPanel = this.getControl("flexgroup");
        for (int i = 0; i < intvGroups.size(); i++) {
            GroupEntity groupObj = intvGroups.get(i);
            FormShowParameter showParameter = FormShowUtils.setFlexFormShowInteRverAnswer(flexPanel,flexPanel.getKey().concat(String.valueOf(i)),"tsirm_interveranswergroup", i, groupObj);
            this.getView().showForm(showParameter);
        }
    }

}
