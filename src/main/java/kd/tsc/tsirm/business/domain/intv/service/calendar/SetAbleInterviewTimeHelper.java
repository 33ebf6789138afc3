/*
 * Removes the time of a YzjScheduleService schedule from the current user's interview slots in
 * tsirm_ableintvtime. A stored slot that does not overlap the busy span is kept whole. An
 * overlapping slot is cut down to its parts before and after the span, and the resulting list
 * replaces timedata.
 */
package kd.tsc.tsirm.business.domain.intv.service.calendar;

import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.business.domain.yzj.YzjScheduleService;

/**
 * 可面试时间：云之家日程占用的时间不可面试。
 */
public class SetAbleInterviewTimeHelper {

    /**
     * 查询云之家日程，把它占用的时间从当前用户的可面试时间中去掉；没有该日程或没有可面试时间时不变。
     */
    public void queryYzjDetailAndSetCantIntv(String yzjDetailId) {
        Map<String, String> schedule = YzjScheduleService.getScheduleDetail(yzjDetailId);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_ableintvtime");
        DynamicObject mine = helper.queryOne("id,user,timedata", new QFilter("user", "=", RequestContext.get().getCurrUserId()));
        // Without a schedule there is nothing to remove, and without a row there are no slots, so
        // either case leaves the data unchanged.
        if (schedule == null || mine == null) {
            return;
        }
        String busyStart = schedule.get("start");
        String busyEnd = schedule.get("end");
        JSONArray left = new JSONArray();
        for (Object one : JSON.parseArray(mine.getString("timedata"))) {
            JSONObject slot = (JSONObject) one;
            String start = slot.getString("start");
            String end = slot.getString("end");
            // 时间文本同为 yyyy-MM-dd HH:mm，按文本比较即按时间比较
            if (end.compareTo(busyStart) <= 0 || start.compareTo(busyEnd) >= 0) {
                // Touching ends do not count as overlap, so a slot ending exactly at the busy
                // start stays whole.
                left.add(slot);
                continue;
            }
            // An overlapping slot keeps its piece before the busy span. For example, slot
            // 09:00–12:00 with busy 10:00–11:00 keeps 09:00–10:00.
            if (start.compareTo(busyStart) < 0) {
                left.add(slot(start, busyStart));
            }
            // It also keeps its piece after the span, here 11:00–12:00. A slot lying fully inside
            // the busy span yields no piece and is dropped.
            if (end.compareTo(busyEnd) > 0) {
                left.add(slot(busyEnd, end));
            }
        }
        // The row is rewritten even when no slot changed.
        mine.set("timedata", left.toJSONString());
        helper.updateOne(mine);
    }

    private static JSONObject slot(String start, String end) {
        // new JSONObject(true) keeps insertion order, so start is written before end.
        JSONObject slot = new JSONObject(true);
        slot.put("start", start);
        slot.put("end", end);
        return slot;
    }
}
