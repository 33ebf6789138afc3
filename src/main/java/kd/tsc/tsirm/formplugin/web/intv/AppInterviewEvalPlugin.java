/*
 * Decides, for each row of an interview-evaluation card list, which child controls are visible,
 * including per-interviewer slots within the row. getIntvevlMap marks each query row with whether
 * its interviewer is the logged-in user, then passes the row to the base implementation.
 * buttonShow later reads those marks back as "currentpermiss" plus a slot suffix, together with
 * task status, interview way, interview time, handle status and evaluation status. The page cache
 * supplies the interviewer count per application-file task and an optional ranking-page entrance
 * value that suppresses action buttons. Within each row, controls are first set to a default and
 * then selectively shown or hidden, so the order of calls decides the final state.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import java.util.Date;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.intv.service.IntervEvalHelper;
import kd.tsc.tsrbs.common.enums.AppfileTaskStatusEnum;
import kd.tsc.tsrbs.common.enums.ApplicationAnswerEnum;
import kd.tsc.tsrbs.common.enums.EvalStatusEnum;

public class AppInterviewEvalPlugin extends IntervEvalBasePlugin {

    @Override
    public void getIntvevlMap(Row next, Map<String, Object> resultMap) {
        Long interviewer = next.getLong("interviewer");
        Long currentUserId = UserServiceHelper.getCurrentUserId();
        // Long.equals compares values, so boxed ids above the small-integer cache still match
        // correctly.
        if(interviewer.equals(currentUserId)){
            resultMap.put("currentpermiss","true");
        }else {
            // Only a non-matching interviewer gets an explicit urgebutton value here; for the
            // current user that key is left untouched before delegating.
            resultMap.put("urgebutton","false");
            resultMap.put("currentpermiss","false");
        }
        super.getIntvevlMap(next, resultMap);
    }

    @Override
    public void buttonShow(CardEntry cardEntry, DynamicObject[] dataEntitys, IPageCache pageCache) {
        // A non-empty value means the card is shown inside the ranking page, where several action
        // buttons and the create-evaluation combo are hidden further down.
        String pageEntrance = this.getView().getPageCache().get("tssrm_assessment");
        for (int i = 0; i < dataEntitys.length; i++) {
            // All ten slot panels are hidden first and then only the first interCount are
            // re-shown, so slots left over from a larger count never stay visible.
            for (int index = 0; index < 10; index++) {
                cardEntry.setChildVisible(false, i, "interflex" + index);
            }
            String appFileTaskId = dataEntitys[i].getString("appfiletask");
            if (HRStringUtils.isEmpty(dataEntitys[i].getString("intvevlstatus"))) {
                cardEntry.setChildVisible(false, i, "intvevlstatus");
            }
            // The cache must already hold a numeric count under the task id plus "interCount" for
            // every row, or parseInt throws; for example, a count of 3 shows interflex0,
            // interflex1 and interflex2.
            int interCount = Integer.parseInt(pageCache.get(appFileTaskId + "interCount"));
            if (interCount > 0) {
                for (int index = 0; index < interCount; index++) {
                    cardEntry.setChildVisible(true, i, "interflex" + index);
                }
            }
            String applicationAnswer = dataEntitys[i].getString("applicationanswer");
            String recrursn = dataEntitys[i].getString("recrursn");
            //默认不显示cnnot_anticipate 无法接受offer的原因
            cardEntry.setChildVisible(false, i, "recrursn");
            cardEntry.setChildVisible(false, i, "recrursnlab");
            //默认不显示面试地址
            cardEntry.setChildVisible(false, i, "vedioaddress", "vedioaddressap","vedioaddresssize");
            // Uses contains rather than equals, so the reason can also appear when the answer
            // value holds more than the not-anticipate code.
            if (applicationAnswer.contains(ApplicationAnswerEnum.NOT_ANTICIPATE.getValue())) {
                // The reason field and its label stay hidden when no reason text was recorded,
                // even for a not-anticipate answer.
                if (recrursn != null && !"".equals(recrursn)) {
                    //申请的回答为无法接受offer时,recrursn（reason）字段应该显示
                    cardEntry.setChildVisible(true, i, "recrursn", "recrursnlab");
                }
            }
            //面试时间  面试时间格式为yyyy-MM-dd HH:mm:ss
            String intvtime = dataEntitys[i].getString("intvtime");
            //当前时间
            String nowTime = HRDateTimeUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
            //附件面试状态
            String taskStatus = dataEntitys[i].getString("taskstatus");
            //已完成或取消状态 则创建评价和指派评价不显示
            if (HRStringUtils.equals(taskStatus, AppfileTaskStatusEnum.ALREADY_COMPLETE.getValue())
                    || HRStringUtils.equals(taskStatus, AppfileTaskStatusEnum.CANCEL.getValue())) {
                // Hides only the row-level combo; per-slot combofield keys are handled further
                // down for the approval parent page.
                cardEntry.setChildVisible(false, i, "combofield");
            }
            //面试方式获取
            String intvWay = dataEntitys[i].getString("intvway");
            //现场面试显示面试地址 视频面试显示视频地址
            if (ResManager.loadKDString("\u73b0\u573a\u9762\u8bd5", "AppInterviewEvalPlugin_0", "tsc-tsirm-formplugin",
                    new Object[0]).equals(intvWay)) {
                //展示现场面试的面试地址查看
                cardEntry.setChildVisible(true, i, "addressdetail");
                // For an on-site interview, the address detail is shown and every video-address
                // control is hidden.
                cardEntry.setChildVisible(false, i, "vedioaddress","candatevedioaddressap","candatevedioaddress","intvervedioaddressap","intvervedioaddress");
            } else if (ResManager.loadKDString("\u89c6\u9891\u9762\u8bd5", "AppInterviewEvalPlugin_1",
                    "tsc-tsirm-formplugin", new Object[0]).equals(intvWay)) {
                //隐藏现场面试的面试地址查看
                cardEntry.setChildVisible(false, i, "addressdetail");
                // For a video interview, the video address group is re-shown after the default
                // hide above.
                cardEntry.setChildVisible(true, i, "vedioaddress", "vedioaddressap","vedioaddresssize");
                cardEntry.setChildVisible(true, i, "");
            } else {
                // For any other interview way, both on-site and per-role video address controls
                // are hidden.
                cardEntry.setChildVisible(false, i, "candatevedioaddressap","candatevedioaddress","intvervedioaddressap","intvervedioaddress","addressdetail");
            }
            //附件面试完成则隐藏任务状态 展示评价状态
            if (HRStringUtils.equals(taskStatus, AppfileTaskStatusEnum.ALREADY_COMPLETE.getValue())) {
                //任务状态隐藏
                cardEntry.setChildVisible(false, i, "taskstatus");
                // Each status field is toggled together with its panel, so a completed task shows
                // the evaluation status and its panel instead of the task status and its panel.
                cardEntry.setChildVisible(false, i, "cardentryflexpanelap311");
                //面试评价状态展示
                cardEntry.setChildVisible(true, i, "intvevlstatus");
                cardEntry.setChildVisible(true, i, "cardentryflexpanelap31");
            } else {
                //附件面试未完成则展示任务状态 隐藏评价状态
                //任务状态展示
                cardEntry.setChildVisible(true, i, "taskstatus");
               cardEntry.setChildVisible(true, i, "cardentryflexpanelap311");
                //面试评价状态隐藏
                cardEntry.setChildVisible(false, i, "intvevlstatus");
                cardEntry.setChildVisible(false, i, "cardentryflexpanelap31");
            }
            //逐个面试官设置按钮及评价的显示
            for (int index = 0; index < interCount; index++) {
                // Slot 0 uses the unsuffixed control keys and later slots append their index, so
                // slot 2 reads "handlestatus2" and toggles "viewbtn2".
                String flag = "";
                if (index == 0) {
                    flag = "";
                } else {
                    flag = String.valueOf(index);
                }
                //默认隐藏按钮
                cardEntry.setChildVisible(false, i, "uninsteadbutton" + flag, "insteadbutton" + flag, "urgebutton" + flag,"viewbtn" + flag,"pass"+flag,"wait"+flag,"intvevlrslt" + flag);
                //用面试官登录态权限 控制到场状态
                //当前用户登录态
                String loginInentity = dataEntitys[i].getString("currentpermiss"+flag);
                // The logged-in interviewer may only mark themselves as not arrived; other
                // interviewers' slots get the substitute and urge buttons instead.
                if(HRStringUtils.equals(loginInentity,"true")){
                    //如果当前处于待面试或面试中状态 显示未到场按钮
                    if (!HRStringUtils.equals(taskStatus, AppfileTaskStatusEnum.ALREADY_COMPLETE.getValue())
                            && !HRStringUtils.equals(taskStatus, AppfileTaskStatusEnum.CANCEL.getValue())) {
                        cardEntry.setChildVisible(true, i, "uninsteadbutton" + flag);
                        //如果有页面入口参数为现实在排名页面 则按钮不显示
                        if(HRStringUtils.isNotEmpty(pageEntrance)){
                            cardEntry.setChildVisible(false, i, "uninsteadbutton" + flag);
                        }
                    }
                }else {
                    //当前非登陆人员
                    //如果当前处于待面试或面试中状态 显示未到场按钮
                    if (!HRStringUtils.equals(taskStatus, AppfileTaskStatusEnum.ALREADY_COMPLETE.getValue())
                            && !HRStringUtils.equals(taskStatus, AppfileTaskStatusEnum.CANCEL.getValue())) {
                        //1.如果面试时间没到 则显示未到场按钮代替按钮
                        if ( nowTime.compareTo(intvtime) < 0) {
                            // Reached while nowTime sorts before intvtime; comparing the strings
                            // orders the times correctly only because both use the zero-padded
                            // yyyy-MM-dd HH:mm:ss layout.
                            cardEntry.setChildVisible(true, i, "insteadbutton" + flag);
                            //如果有页面入口参数为现实在排名页面 则按钮不显示
                            if(HRStringUtils.isNotEmpty(pageEntrance)){
                                cardEntry.setChildVisible(false, i, "insteadbutton" + flag);
                            }
                        } else {
                            //面试时间到了 显示未到场代替 催促按钮
                            cardEntry.setChildVisible(true, i, "insteadbutton" + flag);
                            // Once the interview time has been reached, an urge button is offered
                            // next to the substitute button for interviewers other than the
                            // current user.
                            cardEntry.setChildVisible(true, i, "urgebutton" + flag);
                            //如果有页面入口参数为现实在排名页面 则按钮不显示
                            if(HRStringUtils.isNotEmpty(pageEntrance)){
                                cardEntry.setChildVisible(false, i, "urgebutton" + flag);
                                cardEntry.setChildVisible(false, i, "insteadbutton" + flag);
                            }
                        }
                    }
                }
                //默认隐藏评价汇总
                cardEntry.setChildVisible(false, i, "generpeople" + flag, "letlabel" + flag, "insteval" + flag, "repevl" + flag,"repevlflex"+flag);
                //用面试官的处理状态区分评价布局是否显示
                String handlestatus = dataEntitys[i].getString("handlestatus" + flag);
                //处理状态为A时不调整评价显示
                if (!HRStringUtils.equals(handlestatus, "A")) {
                    //处理状态为B
                    if (HRStringUtils.equals(handlestatus, "B")) {
                        //评价状态
                        String invtevlsts = dataEntitys[i].getString("invtevlsts" + flag);
                        // Handle status B first hides every button and result control for this
                        // slot, so the evaluation-status checks below decide alone what reappears.
                        cardEntry.setChildVisible(false, i, "viewbtn" + flag,"invtevlsts" + flag,"pass"+flag,"wait"+flag,"intvevlrslt" + flag);
                        cardEntry.setChildVisible(false, i, "uninsteadbutton" + flag);
                        cardEntry.setChildVisible(false, i, "urgebutton" + flag);
                        cardEntry.setChildVisible(false, i, "insteadbutton" + flag);
                        //评价结论值获取
                        String intvevlrslt = dataEntitys[i].getString("intvevlrslt"+flag);
                        //未生成评价
                        if (invtevlsts.contains(EvalStatusEnum.N_EVAL.getValue())) {
                            // Status B uses contains, so a status string holding several codes can
                            // turn on more than one of these three groups.
                            cardEntry.setChildVisible(true, i, "invtevlsts" + flag);
                        }
                        //已生成评价 待提交
                        //改变评价汇总结论按钮样式
                        if (invtevlsts.contains(EvalStatusEnum.GENEREVAL.getValue())) {
                            cardEntry.setChildVisible(true, i,"repevlflex"+ flag, "generpeople" + flag, "letlabel" + flag, "insteval" + flag, "repevl" + flag, "viewbtn" + flag);
                            // The helper receives the slot suffix so it can style the result
                            // controls belonging to this interviewer only.
                            IntervEvalHelper.setIntvevlrsltShow(cardEntry, i, intvevlrslt, flag);
                        }
                        //已生成评价 已提交
                        if (invtevlsts.contains(EvalStatusEnum.Y_EVAL.getValue())) {
                            cardEntry.setChildVisible(true, i, "viewbtn" + flag);
                            IntervEvalHelper.setIntvevlrsltShow(cardEntry, i, intvevlrslt, flag);
                        }
                    } else {
                        //处理状态为C
                        if (HRStringUtils.equals(handlestatus, "C")) {
                            // Status C repeats the same hide-all reset as B before showing
                            // controls by evaluation status.
                            cardEntry.setChildVisible(false, i, "viewbtn" + flag,"invtevlsts" + flag,"pass"+flag,"wait"+flag,"intvevlrslt" + flag);
                            cardEntry.setChildVisible(false, i, "uninsteadbutton" + flag);
                            cardEntry.setChildVisible(false, i, "urgebutton" + flag);
                            cardEntry.setChildVisible(false, i, "insteadbutton" + flag);
                            //评价结论值获取
                            String intvevlrslt = dataEntitys[i].getString("intvevlrslt"+flag);
                            //评价状态
                            String invtevlsts = dataEntitys[i].getString("invtevlsts" + flag);
                            // Unlike the B branch, exact equality is used here, so at most one of
                            // the three groups is shown.
                            if (HRStringUtils.equals(invtevlsts, EvalStatusEnum.N_EVAL.getValue())) {
                                //未生成评价，则显示评价状态
                                cardEntry.setChildVisible(true, i, "invtevlsts" + flag);
                            } else if (HRStringUtils.equals(invtevlsts, EvalStatusEnum.GENEREVAL.getValue())) {
                                //已生成评价（待提交）
                                cardEntry.setChildVisible(true, i,"repevlflex"+ flag, "generpeople" + flag, "letlabel" + flag, "insteval" + flag, "repevl" + flag, "viewbtn" + flag);
                                IntervEvalHelper.setIntvevlrsltShow(cardEntry, i, intvevlrslt, flag);
                            } else if (HRStringUtils.equals(invtevlsts, EvalStatusEnum.Y_EVAL.getValue())) {
                                //已生成评价（已提交）
                                cardEntry.setChildVisible(true, i, "viewbtn" + flag);
                                IntervEvalHelper.setIntvevlrsltShow(cardEntry, i, intvevlrslt, flag);
                            }
                        }
                    }
                }
                // The entity id checked is the grandparent view's, so a card hosted directly in
                // the approval page does not match.
                if (null != this.getView().getParentView()) {
                    IFormView parentView = this.getView().getParentView().getParentView();
                    if (null == parentView) {
                        // Continue only skips the rest of the current slot; the row-level steps
                        // after the slot loop still run.
                        continue;
                    }
                    String entityId = parentView.getEntityId();
                    //父页面为tsirm_hireapprovalsg时不显示操作按钮
                    if ("tsirm_hireapprovalsg".equals(entityId)) {
                        cardEntry.setChildVisible(false, i, "urgebutton" + flag, "uninsteadbutton" + flag,
                                "insteadbutton" + flag, "combofield" + flag);
                    }
                }
            }
            //如果有页面入口参数为现实在排名页面 则创建评价按钮不显示
            if(HRStringUtils.isNotEmpty(pageEntrance)){
                // Applied after the slot loop so it overrides the earlier completed/cancelled
                // handling of the row-level combo.
                cardEntry.setChildVisible(false, i,"combofield");
            }
            //如果是浏览则不显示按钮
            OperationStatus status = this.getView().getFormShowParameter().getStatus();
            if (OperationStatus.VIEW.equals(status)) {
                // In view mode, buttons are hidden for slot 0 under both its unsuffixed and "0"
                // keys.
                cardEntry.setChildVisible(false, i, "unarrived", "urgebutton", "uninsteadbutton", "insteadbutton", "viewbtn", "combofield","unarrived0","uninsteadbutton0");
                // Indices 1 to 9 cover the suffixed keys of the remaining slots, matching the ten
                // interflex panels.
                for (int j=1;j<10;j++){
                    cardEntry.setChildVisible(false, i, ("unarrived".concat(String.valueOf(j))), ("urgebutton".concat(String.valueOf(j))),
                            ("uninsteadbutton".concat(String.valueOf(j))),("insteadbutton".concat(String.valueOf(j))),("viewbtn".concat(String.valueOf(j))));
                }
            }
        }
    }

}
