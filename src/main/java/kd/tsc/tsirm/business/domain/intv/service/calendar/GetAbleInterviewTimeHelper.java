/*
 * Works out when interviewers are already booked from a given moment on. Both public entries turn
 * their input into interviewer ids: one takes a multi-select basedata collection and the other a
 * JSON event string. Both then share a private method, which queries the active, enabled tasks of
 * those interviewers. It adds each task's group time span to the result, unless that span ends at
 * or before the start moment.
 */
package kd.tsc.tsirm.business.domain.intv.service.calendar;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.entity.intv.ableintvtime.AbleInterviewTimeResultEntity;
import kd.tsc.tsirm.common.util.IntvDateUtil;

/**
 * 面试官可安排面试时间：从起算时间起，各面试官未结束的面试任务所占的时段。
 */
public class GetAbleInterviewTimeHelper {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    private GetAbleInterviewTimeHelper() {
    }

    /**
     * 所选面试官（多选基础资料）从 indexDate 起已被占用的时段。
     */
    public static AbleInterviewTimeResultEntity getAbleInterviewTime(DynamicObjectCollection intvers, String indexDate) {
        // Each row's fbasedataid_id is the id of a selected interviewer.
        List<Long> intverIds = intvers.stream().map(intver -> intver.getLong("fbasedataid_id")).collect(Collectors.toList());
        return getAbleInterviewTime(intverIds, indexDate);
    }

    /**
     * 前端事件参数（{"intverIds":[…],"indexDate":"yyyy-MM-dd HH:mm:ss"}）对应的占用时段，结果为 JSON。
     */
    public static String getAbleInterviewTimeByJsonObjStr(String eventArgs) {
        JSONObject args = JSON.parseObject(eventArgs);
        // intverIds must be a JSON array, and its elements are converted to Long.
        List<Long> intverIds = args.getJSONArray("intverIds").toJavaList(Long.class);
        // The result entity is serialized back to JSON for the front end.
        return JSON.toJSONString(getAbleInterviewTime(intverIds, args.getString("indexDate")));
    }

    private static AbleInterviewTimeResultEntity getAbleInterviewTime(List<Long> intverIds, String indexDate) {
        AbleInterviewTimeResultEntity result = new AbleInterviewTimeResultEntity();
        result.setIndexDate(indexDate);
        result.setIntverIds(intverIds);
        // A null parse result means there is no lower bound, and the check below then keeps every
        // task.
        Date from = IntvDateUtil.parseDateTimeStr(indexDate, PATTERN);
        DynamicObject[] tasks = new HRBaseServiceHelper("tsirm_intvtask").queryOriginalArray(
                "interviewer,intvgroup.intvdate,intvgroup.intvstarttime,intvgroup.intvendtime",
                new QFilter[] {new QFilter("interviewer", "in", intverIds), new QFilter("taskstatus", "=", "A"),
                    new QFilter("enable", "=", "1")});
        for (DynamicObject task : tasks) {
            Date day = task.getDate("intvgroup.intvdate");
            // Tasks whose group has no date cannot be placed in time and are skipped.
            if (day == null) {
                continue;
            }
            // Start and end each combine the group date with that group's stored start or end
            // time.
            Date start = IntvDateUtil.toDateTime(day, task.getLong("intvgroup.intvstarttime"));
            Date end = IntvDateUtil.toDateTime(day, task.getLong("intvgroup.intvendtime"));
            // Spans ending after the start moment are kept, including ones already in progress.
            // For example, from 10:00 a 09:00–11:00 task is kept and an 08:00–10:00 task is not.
            if (from == null || end.after(from)) {
                // LinkedHashMap keeps intver, start and end in that order in the JSON.
                Map<String, Object> busy = new LinkedHashMap<>(4);
                busy.put("intver", task.getLong("interviewer"));
                busy.put("start", IntvDateUtil.getIntvDate(start, PATTERN));
                busy.put("end", IntvDateUtil.getIntvDate(end, PATTERN));
                result.getBusyTimes().add(busy);
            }
        }
        return result;
    }
}
