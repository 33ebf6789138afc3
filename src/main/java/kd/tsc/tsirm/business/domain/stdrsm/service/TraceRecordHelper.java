/*
 * Builds filters for trace records and runs queries on them. The static helpers build a stdrsm
 * filter from one id plus an optional list and run the query. The instance methods widen the
 * filter to resumes merged with the given one and count records within a recent window.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;

/**
 * 候选人的跟踪记录（tsirm_tracerecord：标准简历 stdrsm、跟踪人 trackper、跟踪时间 tracktime、内容 content）。
 */
public class TraceRecordHelper {

    private static final TraceRecordHelper INSTANCE = new TraceRecordHelper();

    private static final HRBaseServiceHelper TRACE_HELPER = new HRBaseServiceHelper("tsirm_tracerecord");

    public static TraceRecordHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 跟踪记录要读的字段。
     */
    public static String getSelectProperties() {
        return "id,stdrsm,trackper,tracktime,content";
    }

    /**
     * 该标准简历或这些标准简历的跟踪记录；标准简历 id 为空时只按列表。
     */
    public static QFilter getQFilterByStdrsmId(Long stdrsmId, List<Long> stdrsmIds) {
        // A null list becomes an empty in-list, so when no list is given only the id decides the
        // match.
        QFilter filter = new QFilter("stdrsm", "in", stdrsmIds == null ? Collections.emptyList() : stdrsmIds);
        return stdrsmId == null ? filter : filter.or(new QFilter("stdrsm", "=", stdrsmId));
    }

    /**
     * 满足条件的跟踪记录（可再添加的列表）。
     */
    public static List<DynamicObject> queryTraceRecord(String selectProperties, QFilter filter, String orderBy) {
        // Wrapped in a new ArrayList because Arrays.asList returns a fixed-size list and callers
        // may add to the result.
        return new ArrayList<>(Arrays.asList(TRACE_HELPER.queryOriginalArray(selectProperties, new QFilter[] {filter}, orderBy)));
    }

    /**
     * 该标准简历的跟踪记录。
     */
    public static List<DynamicObject> queryTraceRecordByStdrsmId(long stdrsmId) {
        return queryTraceRecord(getSelectProperties(), getQFilterByStdrsmId(stdrsmId, null), "tracktime desc");
    }

    /**
     * 该标准简历的跟踪记录；包含同一人的其他简历时也算它们的。
     */
    public QFilter getNewQFilter(long stdrsmId, Boolean containMerged) {
        List<Long> merged = Boolean.TRUE.equals(containMerged)
                ? StandardResumeDataHelper.getMergeStdIds(Collections.singletonList(stdrsmId)) : null;
        return getQFilterByStdrsmId(stdrsmId, merged);
    }

    /**
     * 自 days 天前（负数）的此刻起到现在的跟踪记录数。
     */
    public int queryTraceRecordCount(int days, QFilter filter, Date now) {
        // days is added to now, so it must be negative to reach into the past; for example, -7 at
        // noon today counts records since noon seven days earlier. The 24L keeps the product in
        // long arithmetic.
        Date from = new Date(now.getTime() + days * 24L * 3600 * 1000);
        return TRACE_HELPER.queryOriginalArray("id", new QFilter[] {filter, new QFilter("tracktime", ">=", from)}).length;
    }
}
