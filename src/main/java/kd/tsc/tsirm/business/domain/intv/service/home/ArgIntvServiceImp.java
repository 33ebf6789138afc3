/*
 * Loads the interview arrangements (tsirm_argintv) linked to the current user and gives them to
 * the home calendar in two forms. Both public methods start from queryArgIntv, which picks the
 * filter from the view type. Both compare dates as yyyy-MM-dd strings made by format. The range
 * form keeps whole arrangements by the date of their first group. The day form collects the
 * matching groups, sorts them by start seconds and emits one flat row per interviewer.
 */
package kd.tsc.tsirm.business.domain.intv.service.home;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 首页面试日历：当前用户的面试安排（轮次分录 tsirm_intvroundentry，分组分录 tsirm_intvgroupentry）。
 */
public class ArgIntvServiceImp {

    private static final String ROUND = "tsirm_intvroundentry";
    private static final String GROUP = "tsirm_intvgroupentry";
    /**
     * Dotted path prefix into the nested group entries. It is used both in the interviewer filter
     * and as the key prefix of the flat rows, so both follow the same entry names.
     */
    private static final String GROUP_PATH = ROUND + "." + GROUP + ".";

    /**
     * 查看范围：我安排的面试
     */
    private static final String TYPE_ARRANGER = "A";
    /**
     * 查看范围：我参与面试的面试
     */
    private static final String TYPE_INTVER = "B";

    /**
     * 第一轮第一组的面试日期在 firstDate 与 lastDate（yyyy-MM-dd，含）之间的面试安排，含轮次与分组。
     *
     * @param type 查看范围：A 我安排的，B 我面试的，其他为两者
     */
    public DynamicObject[] listArgIntv(String type, String firstDate, String lastDate) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject argIntv : queryArgIntv(type)) {
            DynamicObjectCollection rounds = argIntv.getDynamicObjectCollection(ROUND);
            // An arrangement with no round, or whose first round has no group, has no date to test
            // and is skipped. Later rounds and groups are never looked at here.
            if (rounds.isEmpty() || rounds.get(0).getDynamicObjectCollection(GROUP).isEmpty()) {
                continue;
            }
            String day = format(rounds.get(0).getDynamicObjectCollection(GROUP).get(0).getDate("intvdate"));
            // Plain string comparison works because yyyy-MM-dd is fixed-width and zero-padded, so
            // text order equals calendar order. Both bounds are inclusive and must use the same
            // pattern. A group with no date is left out.
            if (day != null && day.compareTo(firstDate) >= 0 && day.compareTo(lastDate) <= 0) {
                result.add(argIntv);
            }
        }
        return result.toArray(new DynamicObject[0]);
    }

    /**
     * 这一天各面试分组的面试安排，按开始时间排序；每位面试官一行，字段按路径取名
     * （tsirm_intvroundentry.tsirm_intvgroupentry.id、…intver.fbasedataid.name、…intvstarttime 为当天秒数）。
     */
    public DynamicObjectCollection listArgIntv(String type, Date date) {
        // date must be non-null, because day.equals is called on the result. Groups whose own date
        // is null simply fail the match.
        String day = format(date);
        List<DynamicObject[]> groups = new ArrayList<>();
        for (DynamicObject argIntv : queryArgIntv(type)) {
            for (DynamicObject round : argIntv.getDynamicObjectCollection(ROUND)) {
                for (DynamicObject group : round.getDynamicObjectCollection(GROUP)) {
                    if (day.equals(format(group.getDate("intvdate")))) {
                        // Each hit keeps arrangement, round and group together, so the row builder
                        // below can read fields from all three levels.
                        groups.add(new DynamicObject[] {argIntv, round, group});
                    }
                }
            }
        }
        // Sorted by start seconds across all arrangements. List.sort is stable, so groups starting
        // at the same second keep their load order.
        groups.sort(Comparator.comparingLong(one -> one[2].getLong("intvstarttime")));
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (DynamicObject[] one : groups) {
            // The group's candidate names are joined with commas once, then repeated on every
            // interviewer row of that group.
            String candidates = one[2].getDynamicObjectCollection("groupcandate").stream()
                    .map(candidate -> candidate.getString("name")).collect(Collectors.joining(","));
            // One row per interviewer: a group with no interviewers yields no row, and a group
            // with three interviewers yields three rows that share the same group id.
            for (DynamicObject intver : one[2].getDynamicObjectCollection("intver")) {
                DynamicObject row = new DynamicObject("tsirm_argintv#query");
                row.set("id", one[0].getLong("id"));
                row.set("interviewarranger.name", one[0].getString("interviewarranger.name"));
                row.set("intvorgfrm", one[0].getString("intvorgfrm"));
                row.set("interviewtitle", one[0].getString("interviewtitle"));
                row.set("interviewstatus", one[0].getString("interviewstatus"));
                row.set("intvevlsts", one[0].getString("intvevlsts"));
                row.set(ROUND + ".interviewmethod.name", one[1].getString("interviewmethod.name"));
                row.set(ROUND + ".interviewtheme.name", one[1].getString("interviewtheme.name"));
                row.set("recruitmentstage.name", one[0].getString("recruitmentstage.name"));
                row.set(GROUP_PATH + "id", one[2].getLong("id"));
                row.set(GROUP_PATH + "intvstarttime", one[2].getLong("intvstarttime"));
                row.set(GROUP_PATH + "intver.fbasedataid.name", intver.getString("name"));
                row.set(GROUP_PATH + "groupcandate.fbasedataid.name", candidates);
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Type A filters by arranger and B by interviewer on any group entry. Any other value, null
     * included, joins the two with OR so the user sees both.
     */
    private static DynamicObject[] queryArgIntv(String type) {
        long userId = TSCRequestContext.getUserId();
        QFilter arranger = new QFilter("interviewarranger", "=", userId);
        QFilter intver = new QFilter(GROUP_PATH + "intver", "=", userId);
        QFilter filter = TYPE_ARRANGER.equals(type) ? arranger : TYPE_INTVER.equals(type) ? intver : arranger.or(intver);
        return new HRBaseServiceHelper("tsirm_argintv").loadDynamicObjectArray(new QFilter[] {filter});
    }

    /**
     * Formats with a new SimpleDateFormat on each call, in the default time zone. null maps to
     * null so callers can skip undated groups.
     */
    private static String format(Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
