/*
 * Builds the interview-evaluation cards for an application and decides whether an evaluation can
 * still be filled in. joinDataSet loads the application's enabled evaluations, newest first, into
 * a DataSet. For each row, getIntvevlMap and getOtherFields fill a text map, and getOtherFields
 * reaches dbGroup for the group's time and place; refreshPage then writes such a map into a card
 * row. selectIntvByPk gives index-suffixed keys for refreshing one card, and selectIntvStateByPk
 * supplies the open/ended pair that IntvEvlHelper uses. Every method is static and runs its own
 * queries, so no state is shared between calls.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsrbs.common.enums.EvalResultEnum;
import kd.tsc.tsrbs.common.enums.EvalStatusEnum;
import kd.tsc.tsrbs.common.enums.SignStatusEnum;

/**
 * 面试评价：候选人拒绝面试的原因、评价可否填写。
 */
public class IntervEvalHelper {

    private IntervEvalHelper() {
    }

    /**
     * 候选人拒绝面试的原因（答复时所选的原因与具体原因）；没有时为 null。
     */
    public static String getRefuseReason(DynamicObject appFileTask) {
        // Reloads the task by id instead of reading the passed object, so only the id of the
        // argument is needed.
        DynamicObject stored = new HRBaseServiceHelper("tsirm_appfiletask").queryOne(appFileTask.getLong("id"));
        String reason = stored == null ? "" : joinReasons(stored.getDynamicObjectCollection("recrursn"), stored.getString("refusalcause"));
        // An empty join is reported as null; this happens when there are no selected reasons and
        // no cause, or when no task is stored. getOtherFields turns that null back into empty
        // text.
        return reason.isEmpty() ? null : reason;
    }

    /**
     * 拒绝原因的文本：所选原因的名称，再加具体原因，以“、”连接。
     */
    public static String joinReasons(DynamicObjectCollection reasons, String cause) {
        // The capacity covers every selected reason plus the optional free-text cause.
        List<String> texts = new ArrayList<>(reasons.size() + 1);
        for (DynamicObject reason : reasons) {
            texts.add(reason.getDynamicObject("fbasedataid").getString("name"));
        }
        // A null or empty cause adds nothing. For example, reasons named X and Y with no cause
        // give "X、Y", and with cause Z they give "X、Y、Z".
        if (cause != null && !cause.isEmpty()) {
            texts.add(cause);
        }
        return String.join("、", texts);
    }

    /**
     * 评价的状态：左为可评价（面试进行中且未评价），右为面试已结束（任务不在进行中）。
     */
    public static Pair<Boolean, Boolean> selectIntvStateByPk(String evlId) {
        DynamicObject evl = new HRBaseServiceHelper("tsirm_intvevl").queryOne(Long.valueOf(evlId));
        // A missing evaluation, or any task status other than "A", counts as ended.
        boolean ended = evl == null || !"A".equals(evl.getString("appfiletask.taskstatus"));
        // Open requires the interview not to be ended and the evaluation's own status to be "A".
        // The pair is therefore (true,false), (false,false) or (false,true), and never both true.
        boolean open = !ended && "A".equals(evl.getString("interviewstatus"));
        return Pair.of(open, ended);
    }

    /**
     * 行政区划的名称；没有时为空文本。
     */
    public static String getAdminDivisionName(String adminDivisionId) {
        DynamicObject division = new HRBaseServiceHelper("bd_admindivision").queryOne(Long.valueOf(adminDivisionId));
        return division == null ? "" : division.getString("name");
    }

    /**
     * 面试评价卡片的数据：应聘档案的面试任务下启用的面试评价，每行一条评价（id、面试任务、分组、面试官、评价人、状态、结论、内容、评价时间）。
     */
    public static DataSet joinDataSet(String className, String applicationId) {
        List<Map<String, Object>> rows = new ArrayList<>();
        // Only evaluations whose task belongs to this application and whose enable flag is "1" are
        // included. Sorting by newest creation first sets the card order.
        QFilter filter = new QFilter("appfiletask.application", "=", Long.valueOf(applicationId)).and(new QFilter("enable", "=", "1"));
        for (DynamicObject evl : new HRBaseServiceHelper("tsirm_intvevl").query("id,appfiletask,intvgroup,interviewer,interviewevaluator,interviewstatus,handlestatus,intvevlrslt,interviewcontent,interviewevaluationtime", filter.toArray(), "createtime desc")) {
            Map<String, Object> row = new HashMap<>(16);
            for (String key : new String[] {"id", "appfiletask", "intvgroup", "interviewer", "interviewevaluator"}) {
                // For reference columns, takes the key+"_id" value when it is non-null and
                // otherwise the plain value. The row then holds ids, which getIntvevlMap reads
                // with getLong.
                row.put(key, evl.get(key + "_id") == null ? evl.get(key) : evl.get(key + "_id"));
            }
            for (String key : new String[] {"interviewstatus", "handlestatus", "intvevlrslt", "interviewcontent", "interviewevaluationtime"}) {
                row.put(key, evl.get(key));
            }
            rows.add(row);
        }
        return new DataSet(rows);
    }

    /**
     * 一条面试评价在卡片上的字段（文本）：评价 id、面试任务、面试官、评价状态与结论的名称、内容、评价时间、代评人、评估表、处理状态。
     */
    public static void getIntvevlMap(Row next, Map<String, Object> resultMap) {
        resultMap.put("intervpk", next.getString("id"));
        resultMap.put("appfiletask", next.getString("appfiletask"));
        // The interviewer id is turned into a name by a further bos_user query; an unknown id
        // gives empty text.
        resultMap.put("intver", userName(next.getLong("interviewer")));
        resultMap.put("intvcontent", next.getString("interviewcontent"));
        resultMap.put("invtevlsts", EvalStatusEnum.valuesOf(next.getString("interviewstatus")));
        resultMap.put("intvevlrslt", EvalResultEnum.valuesOf(next.getString("intvevlrslt")));
        Date evalTime = next.getDate("interviewevaluationtime");
        // A missing evaluation time shows as empty text instead of a formatted date.
        resultMap.put("intvevltime", evalTime == null ? "" : HRDateTimeUtils.format(evalTime, "yyyy-MM-dd HH:mm:ss"));
        Long evaluator = next.getLong("interviewevaluator");
        // The on-behalf evaluator name is filled only when an evaluator is set and differs from
        // the interviewer. For example, interviewer 7 evaluated by 7 gives empty text, while
        // evaluated by 9 gives user 9's name.
        resultMap.put("generpeople", evaluator == null || evaluator.equals(next.getLong("interviewer")) ? "" : userName(evaluator));
        resultMap.put("handlestatus", next.getString("handlestatus"));
        DynamicObject task = queryAppFileTask(next.getLong("appfiletask"));
        // Only the first round entry of the task's arrangement supplies the assessment form id. A
        // missing task, arrangement or entry gives empty text.
        DynamicObject round = task == null || task.getDynamicObject("argintv") == null ? null
                : task.getDynamicObject("argintv").getDynamicObjectCollection("tsirm_intvroundentry").stream().findFirst().orElse(null);
        resultMap.put("interviewevl", round == null ? "" : round.getString("interviewevl_id"));
    }

    /**
     * 面试任务在卡片上的字段（文本）：任务状态、答复、总评价结果、签到状态（名称）、拒绝原因、面试方式（名称），及所在分组的时间与地点。
     */
    public static void getOtherFields(Row next, Map<String, Object> resultMap, String applicationId) {
        DynamicObject task = queryAppFileTask(next.getLong("appfiletask"));
        // The task must exist, because the result is read here without a null check.
        resultMap.put("taskstatus", task.getString("taskstatus"));
        resultMap.put("applicationanswer", task.getString("applicationanswer"));
        resultMap.put("intvevlstatus", task.getString("intvevlstatus"));
        String signIn = task.getString("signinstatus");
        // Starts with the unsigned label, then replaces it with the label whose code matches the
        // stored sign-in status. If nothing matches, the unsigned label stays.
        resultMap.put("signinstatus", SignStatusEnum.UN_SIGN.getValue());
        for (SignStatusEnum status : SignStatusEnum.values()) {
            if (status.getCode().equals(signIn)) {
                resultMap.put("signinstatus", status.getValue());
            }
        }
        // getRefuseReason queries the same task again by its id.
        String reason = getRefuseReason(task);
        resultMap.put("recrursn", reason == null ? "" : reason);
        DynamicObject argIntv = task.getDynamicObject("argintv");
        // The interview method name comes from the first round entry of the arrangement, just as
        // the assessment form does in getIntvevlMap.
        DynamicObject round = argIntv == null ? null
                : argIntv.getDynamicObjectCollection("tsirm_intvroundentry").stream().findFirst().orElse(null);
        DynamicObject method = round == null ? null : round.getDynamicObject("interviewmethod");
        resultMap.put("intvway", method == null ? "" : method.getString("name"));
        dbGroup(next.getLong("intvgroup"), resultMap);
    }

    /**
     * 分组的面试时间（yyyy-MM-dd HH:mm:ss）、地点、会议室与视频地址（文本）。
     */
    public static void dbGroup(Long groupId, Map<String, Object> resultMap) {
        // With no group id or no stored group, only intvtime is set, to empty text; the address,
        // room and video keys are then absent from the map.
        DynamicObject group = groupId == null ? null : new HRBaseServiceHelper("tsirm_intvgrouptpl").queryOne(groupId);
        if (group == null) {
            resultMap.put("intvtime", "");
            return;
        }
        Date day = group.getDate("intvdate");
        long start = group.getLong("intvstarttime");
        // intvstarttime is added to intvdate as seconds. For example, a start of 34200 adds 9.5
        // hours, giving 09:30:00 when intvdate is at midnight.
        resultMap.put("intvtime", day == null ? "" : HRDateTimeUtils.format(new Date(day.getTime() + start * 1000), "yyyy-MM-dd HH:mm:ss"));
        DynamicObject address = group.getDynamicObject("addressdetail");
        // The same address name is written under two keys. Below, the interviewer video address is
        // written under three keys and the candidate one under a copy key.
        resultMap.put("addressdetail", address == null ? "" : address.getString("name"));
        resultMap.put("intvaddress", address == null ? "" : address.getString("name"));
        resultMap.put("interviewroom", group.getString("interviewroom"));
        resultMap.put("intervedioaddress", group.getString("intvervedioaddress"));
        resultMap.put("intvervedioaddress", group.getString("intvervedioaddress"));
        resultMap.put("intvervedioaddresscopy", group.getString("intvervedioaddress"));
        resultMap.put("candatevedioaddresscopy", group.getString("candatevedioaddress"));
    }

    /**
     * 一条面试评价刷新后的字段，键带其在卡片中的序号（第一条无序号）。
     */
    public static Map<String, Object> selectIntvByPk(String evlId, String intvIndex) {
        DynamicObject evl = new HRBaseServiceHelper("tsirm_intvevl").queryOne(Long.valueOf(evlId));
        Map<String, Object> resultMap = new HashMap<>(16);
        // Keys get the card index appended, so index "2" gives invtevlsts2 and an empty index
        // gives the plain keys. The evaluation must exist, because it is read without a null
        // check.
        resultMap.put("invtevlsts" + intvIndex, EvalStatusEnum.valuesOf(evl.getString("interviewstatus")));
        resultMap.put("intvevlrslt" + intvIndex, EvalResultEnum.valuesOf(evl.getString("intvevlrslt")));
        resultMap.put("handlestatus" + intvIndex, evl.getString("handlestatus"));
        return resultMap;
    }

    /**
     * 把字段写回卡片的一行。
     */
    public static void refreshPage(CardEntry cardEntry, IDataModel dataModel, int row, Map<String, Object> resultMap, String intvIndex) {
        // Every entry is set on the given row with the key as field name, so the map's keys,
        // including any index suffix, must match model fields.
        resultMap.forEach((key, value) -> dataModel.setValue(key, value, row));
    }

    /**
     * 已评价时显示评价结论：通过显示 pass，否则显示 wait。
     */
    public static void setIntvevlrsltShow(CardEntry cardEntry, int row, String intvevlrslt, String flag) {
        cardEntry.setChildVisible(true, row, "intvevlrslt" + flag);
        // Shows the result label and then either the pass or the wait marker, with the same
        // suffix. pass is chosen only when intvevlrslt equals what EvalResultEnum.valuesOf gives
        // for code "A". Nothing is hidden here.
        cardEntry.setChildVisible(true, row, (EvalResultEnum.valuesOf("A").equals(intvevlrslt) ? "pass" : "wait") + flag);
    }

    /**
     * 面试任务（应聘档案的面试任务）；没有时为 null。
     */
    public static DynamicObject queryAppFileTask(Long appFileTaskId) {
        return new HRBaseServiceHelper("tsirm_appfiletask").queryOne(appFileTaskId);
    }

    /**
     * 面试任务的 id 与状态。
     */
    public static DynamicObject[] queryAppFileTask(List<Long> appFileTaskIds) {
        // Loads only id and taskstatus, for checking the status of many tasks at once.
        return new HRBaseServiceHelper("tsirm_appfiletask").query("id,taskstatus", new QFilter("id", "in", appFileTaskIds).toArray());
    }

    /**
     * 当前用户的名称。
     */
    public static String getCurrentUserName() {
        // Goes through the same bos_user lookup as the other names, so an unknown user gives empty
        // text.
        return userName(UserServiceHelper.getCurrentUserId());
    }

    /**
     * 代评价人的说明文本；没有名称时为空文本。
     */
    public static String geti18nStr(String userName) {
        // Fills the localized "%s" template with the name; a null or empty name yields empty text
        // instead.
        return userName == null || userName.isEmpty() ? ""
                : String.format(ResManager.loadKDString("%s代评价", "IntervEvalHelper_0", "tsc-tsirm-business"), userName);
    }

    private static String userName(Long userId) {
        // A null id skips the query and gives empty text.
        DynamicObject user = userId == null ? null : new HRBaseServiceHelper("bos_user").queryOne(userId);
        return user == null ? "" : user.getString("name");
    }
}
