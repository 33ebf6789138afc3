/*
 * Builds the interview-evaluation detail card for interview tasks and decides which controls each
 * card row shows. getIntvevlMap adds group data and the current user's interviewer flags to each
 * row's result map before the base plugin handles it. buttonShow then loads the app-file tasks for
 * all rows in one query and walks each row's interviewer slots, showing or hiding controls. Later
 * visibility calls override earlier ones, so the order of the checks decides what the user finally
 * sees. The per-row "currentpermiss" flags set in getIntvevlMap are what buttonShow later reads to
 * detect the current user's own slot.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IPageCache;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.intv.service.IntervEvalHelper;
import kd.tsc.tsrbs.common.enums.AppfileTaskStatusEnum;
import kd.tsc.tsrbs.common.enums.ApplicationAnswerEnum;
import kd.tsc.tsrbs.common.enums.EvalStatusEnum;
import kd.tsc.tsrbs.common.enums.SignStatusEnum;

public class IntervTaskEvalIRDetailPlugin extends IntervEvalBaseIRPlugin {

    @Override
    public void getIntvevlMap(Row next, Map<String, Object> resultMap) {
        // The row's interview group id is handed to IntervEvalHelper.dbGroup, which fills
        // resultMap before the permission flags are added.
        Long groupId = next.getLong("intvgroup");
        IntervEvalHelper.dbGroup(groupId,resultMap);
        //判断当前用户是否是面试官
        long interviewer = next.getLong("interviewer");
        long currentUserId = UserServiceHelper.getCurrentUserId();
        // The "true"/"false" strings written here are read back by buttonShow as "currentpermiss"
        // plus a slot suffix, so they must stay strings. A non-interviewer also gets urgebutton
        // set to "false".
        if (interviewer == currentUserId) {
            resultMap.put("currentpermiss","true");
        } else {
            resultMap.put("urgebutton","false");
            resultMap.put("currentpermiss","false");
        }
        // The base class runs last, after this row's own keys are already in resultMap.
        super.getIntvevlMap(next,resultMap);
    }

    /**
     * Collects every row's appfiletask id, including repeats, and resolves all of them with a
     * single IntervEvalHelper.queryAppFileTask call rather than one query per row.
     */
    public DynamicObject[] getAppFileTasks(DynamicObject[] dataEntitys){
        List<Long> appFileTaskIds = new ArrayList<>(10);
        for(DynamicObject dataEntity : dataEntitys) {
            Long appFileTaskId = dataEntity.getLong("appfiletask");
            appFileTaskIds.add(appFileTaskId);
        }
        return IntervEvalHelper.queryAppFileTask(appFileTaskIds);
    }

    /**
     * Linear scan that matches on the id as a string, so the caller must pass the id in the same
     * string form. If several records match, the last one wins. If none match, it returns "",
     * which then satisfies neither the "B" nor the "C" check in buttonShow.
     */
    public String getAppFileTaskStatus(DynamicObject[] appFileTaskDOs,String appFileTaskId){
        String taskStatus = "";
        for(DynamicObject appFileTaskDO : appFileTaskDOs){
            if(appFileTaskDO.getString("id").equals(appFileTaskId)){
                taskStatus = appFileTaskDO.getString("taskstatus");
            }
        }
        return taskStatus;
    }

    @Override
    public void buttonShow(CardEntry cardEntry, DynamicObject[] dataEntitys, IPageCache pageCache) {
        /*最多10次面试 从0-9*/

        DynamicObject[] appFileTasks = getAppFileTasks(dataEntitys);

        // Each card row i gets its own visibility settings. Every child control is addressed by
        // its row index.
        for(int i = 0; i < dataEntitys.length; i++) {
            boolean isShowInIntv = true;

            // All ten interviewer panels (interflex0..interflex9) start hidden. Only the first
            // interCount of them are shown again below.
            for (int index = 0; index < 10; index++) {
                cardEntry.setChildVisible(false, i, new String[]{"interflex" + index});
            }
            // The interview way is read from the model without a row index, so all rows get the
            // same address rule. Any value other than these two leaves the address visibility
            // untouched.
            String interviewWay = (String) cardEntry.getModel().getValue("intvway");
            if ("视频面试".equals(interviewWay)) {
                cardEntry.setChildVisible(false, i, new String[]{"addressdetail"});
            }
            if ("现场面试".equals(interviewWay)) {
                cardEntry.setChildVisible(true, i, new String[]{"addressdetail"});
            }
            String appFileTaskId = dataEntitys[i].getString("appfiletask");
            //根据面试评价状态 判断
            if (HRStringUtils.isEmpty(dataEntitys[i].getString("intvevlstatus"))) {
                cardEntry.setChildVisible(true, i, new String[]{"intvevlstatus"});
            }

            // The interviewer count per task is read from the page cache under the key
            // appFileTaskId + "interCount". If that entry is missing, Integer.parseInt throws a
            // NumberFormatException.
            int interCount = Integer.parseInt(pageCache.get(appFileTaskId + "interCount"));
            if (interCount > 0) {
                for (int index = 0; index < interCount; index++) {
                    cardEntry.setChildVisible(true, i, new String[]{"interflex" + index});
                }
            }
            //仅当应聘回复为不预期时显示原因列
            String applicationAnswer = dataEntitys[i].getString("applicationanswer");
            cardEntry.setChildVisible(false, i, new String[]{"recrursn"});
            if (HRStringUtils.equals(applicationAnswer, ApplicationAnswerEnum.NOT_ANTICIPATE.getCode())) {
                cardEntry.setChildVisible(true, i, new String[]{"recrursn"});
            }

            //任务已完成或已取消时隐藏combofield
            String taskStatus =  dataEntitys[i].getString("taskstatus");
            if (HRStringUtils.equals(taskStatus, AppfileTaskStatusEnum.ALREADY_COMPLETE.getValue())
                    || HRStringUtils.equals(taskStatus, AppfileTaskStatusEnum.CANCEL.getValue())) {
                cardEntry.setChildVisible(false, i, new String[]{"combofield"});
            }


            // Unless the row's own task status is "C", the task status column gives way to the
            // evaluation status column.
            if (!HRStringUtils.equals(taskStatus, "C")) {
                cardEntry.setChildVisible(false, i, new String[]{"taskstatus"});
                cardEntry.setChildVisible(true, i, new String[]{"intvevlstatus"});
                cardEntry.setChildVisible(false, i, new String[]{"intvsts"});
            }

            //查询面试时间
            String intvtime = dataEntitys[i].getString("intvtime");
            //当前系统时间
            String nowTime = HRDateTimeUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
            // A plain string comparison is valid here because both values use the fixed-width
            // "yyyy-MM-dd HH:mm:ss" layout, so text order matches time order. The urge button
            // appears only while the interview time is still in the future.
            if (nowTime.compareTo(intvtime) < 0) {//显示催评按钮
                cardEntry.setChildVisible(true, i, new String[]{"urgebutton"});
            }

            // Each slot's controls are named with a suffix: slot 0 has no suffix, so its controls
            // are "viewbtn", "intvcontent" and so on, while slot 2 uses "viewbtn2". The "...0"
            // controls such as "uninsteadbutton0" are therefore separate controls that belong to
            // the current user's slot.
            for (int index = 0; index < interCount; index++) {
                String flag = "";
                if (index != 0) {
                    flag += String.valueOf(index);
                } else {
                    //index = 0 不展示隐藏面试官按钮 未到场不显示
                    cardEntry.setChildVisible(false, i, new String[]{"uninsteadbutton0", "unarrived0"});
                }
                // Every per-slot control is hidden first. The status checks below then show only
                // the controls that apply.
                cardEntry.setChildVisible(false, i, new String[]{"uninsteadbutton" + flag, "insteadbutton" + flag, "urgebutton" + flag,
                        "viewbtn" + flag, "intvcontent" + flag, "evlcontent" + flag, "intvevlrslt" + flag, "unarrived" +
                                flag, "invtevlsts" + flag});

                String loginInentity = dataEntitys[i].getString("currentpermiss" + flag);
                String handlestatus = dataEntitys[i].getString("handlestatus" + flag);
                // isShowInIntv keeps a pending ("A") slot from showing intvsts again once the
                // current user's own pending slot has been found and has hidden it.
                if(HRStringUtils.equals(handlestatus, "A") && isShowInIntv){
                    cardEntry.setChildVisible(true, i, new String[]{"intvsts"});
                }
                // In the current user's pending slot, that slot's evaluation ids are copied into
                // the row's intervpk0 and interviewevl0 fields. For example, if the user sits in
                // slot 2, the values of intervpk2 and interviewevl2 land in the "0" fields.
                if (HRStringUtils.equals(loginInentity, "true") && HRStringUtils.equals(handlestatus, "A")) {
                    isShowInIntv = false;
                    //当前操作人为面试官
                    cardEntry.setChildVisible(true, i, new String[]{"uninsteadbutton0"});
                    cardEntry.setChildVisible(false, i, new String[]{"intvsts"});
                    cardEntry.setChildVisible(false, i, new String[]{"intvevlstatus"});
                    /*面试评价id赋值*/
                    String intervpk = dataEntitys[i].getString("intervpk" + flag);
                    String interviewevl = dataEntitys[i].getString("interviewevl" + flag);
                    getModel().setValue("intervpk0", intervpk, i);
                    getModel().setValue("interviewevl0", interviewevl, i);
                }
                if (HRStringUtils.equals(handlestatus, "C")) {
                    cardEntry.setChildVisible(true, i, new String[]{"intvsts"});
                }
                // This check comes after the "A" and "C" checks above, so a non-interviewer row
                // always ends with intvsts hidden.
                if (HRStringUtils.equals(loginInentity, "false")) {
                    //当前操作人不是面试官
                    cardEntry.setChildVisible(false, i, new String[]{"intvsts"});

                }
                //隐藏按钮及面试评价
                cardEntry.setChildVisible(false, i, new String[]{"generpeople" + flag, "letlabel" + flag, "insteval" + flag, "repevl" + flag, "intvevltime" + flag});
                if (HRStringUtils.equals(handlestatus, "A")) {
                    //未签到且当前人为面试官时显示未到场按钮
                    String UNARRIVED = dataEntitys[i].getString("signinstatus");
                    // The "not arrived" button appears only when the candidate has not signed in
                    // and the current user is this slot's interviewer.
                    if (UNARRIVED.equals(SignStatusEnum.UN_SIGN.getValue()) && HRStringUtils.equals(loginInentity, "true")) {
                        cardEntry.setChildVisible(true, i, new String[]{"unarrived0"});
                    }
                }

                String INTVEVLSTATUS = dataEntitys[i].getString("intvevlstatus");
                if ("".equals(INTVEVLSTATUS)) {
                    cardEntry.setChildVisible(false, i, new String[]{"intvevlstatus"});
                }


                String invtevlsts = dataEntitys[i].getString("invtevlsts" + flag);
                //面试评价按钮状态为：已评价
                if (HRStringUtils.equals(handlestatus, "B")) {
                    cardEntry.setChildVisible(true, i, new String[]{"viewbtn" + flag, "intvevltime" + flag, "intvcontent" + flag, "evlcontent" + flag, "intvevlrslt" + flag});
                    cardEntry.setChildVisible(false, i, new String[]{"uninsteadbutton" + flag});
                    cardEntry.setChildVisible(false, i, new String[]{"urgebutton" + flag});
                    cardEntry.setChildVisible(false, i, new String[]{"insteadbutton" + flag});
                    if (invtevlsts.contains(EvalStatusEnum.GENEREVAL.getValue())) {
                        cardEntry.setChildVisible(true, i, new String[]{"generpeople" + flag, "letlabel" + flag, "repevl" + flag, "insteval" + flag});
                    }
                }
                //面试评价状态为N 评委未评
                if (invtevlsts.contains(EvalStatusEnum.N_EVAL.getValue())) {
                    cardEntry.setChildVisible(false, i, new String[]{"viewbtn" + flag});
                    cardEntry.setChildVisible(true, i, new String[]{"invtevlsts" + flag});
                    cardEntry.setChildVisible(false, i, new String[]{"intvevlrslt" + flag});
                    cardEntry.setChildVisible(false, i, new String[]{"intvevltime" + flag});
                }

                //当任务状态为C 隐藏面试官操作，显示面试评价状态
                taskStatus =  this.getAppFileTaskStatus(appFileTasks,appFileTaskId);
                if (HRStringUtils.equals(taskStatus, "C")) {
                    cardEntry.setChildVisible(false, i, new String[]{"uninsteadbutton0"});
                    cardEntry.setChildVisible(false, i, new String[]{"unarrived0"});
                    cardEntry.setChildVisible(false, i, new String[]{"intvsts"});
                    cardEntry.setChildVisible(true, i, new String[]{"intvevlstatus"});
                }

                //当任务状态为B 不显示面试评价信息和隐藏面试官信息
                if (HRStringUtils.equals(taskStatus, "B")) {
                    cardEntry.setChildVisible(false, i, new String[]{"intvsts"});
                    cardEntry.setChildVisible(false, i, new String[]{"intvevlstatus"});
                    cardEntry.setChildVisible(true, i, new String[]{"taskstatus"});
                }

            }
        }
    }
}
