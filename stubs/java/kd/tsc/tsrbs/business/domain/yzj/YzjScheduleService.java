// Stand-in for the cloud work calendar (Yunzhijia) the base-service application reads: a schedule's time by its id, from the store (yzj_schedule rows: number, start, end).
package kd.tsc.tsrbs.business.domain.yzj;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class YzjScheduleService {

    /** The schedule's start and end ("yyyy-MM-dd HH:mm"); null when the calendar holds no such schedule. */
    public static Map<String, String> getScheduleDetail(String scheduleId) {
        DynamicObject schedule = new HRBaseServiceHelper("yzj_schedule").queryOne("number,start,end",
                new QFilter("number", "=", scheduleId));
        return schedule == null ? null : Map.of("start", format(schedule.getDate("start")), "end", format(schedule.getDate("end")));
    }

    private static String format(Date time) {
        return HRDateTimeUtils.format(time, "yyyy-MM-dd HH:mm");
    }
}
