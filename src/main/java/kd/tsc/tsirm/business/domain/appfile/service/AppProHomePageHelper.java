/*
 * Builds the candidate id lists and per-link counts for the home-page recruitment-flow card of
 * custom processes, scoped to a list of positions. Each public method first turns its four
 * arguments into one range filter through positionRange. It then hands that filter to a query in
 * AppFileHomePageHelper, and the two transfer methods add their own filestatus condition on top.
 * The count methods run the matching id queries again and feed three collections to
 * AppFileHomePageHelper.counts as begin, in and end, with an empty list for any link the custom
 * process does not split. No state is kept between calls, so each count call re-runs its id
 * queries and does not reuse earlier results.
 */
package kd.tsc.tsirm.business.domain.appfile.service;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.orm.query.QFilter;

/**
 * 首页招聘流程卡片（自定义流程）：各环节候选人的应聘档案，范围为职位；各环节的含义同 AppFileHomePageHelper。
 */
public class AppProHomePageHelper {

    /**
     * 档案状态（filestatus）：待调岗、调岗中
     */
    private static final String FILE_STATUS_WAIT_CHANGE = "C";
    private static final String FILE_STATUS_CHANGING = "D";

    /**
     * 待筛选：筛选阶段、还没有筛选任务的流程中档案。
     */
    public static Set<Long> queryTobeFilterWaitedAppFileIdSet(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> positionIds) {
        // The helper's result is copied into a new HashSet, so an archive id returned more than
        // once is counted once, and the caller gets its own set.
        return new HashSet<>(AppFileHomePageHelper.tobeFilterWaited(positionRange(isOwner, recruitProcId, timeRangeType, positionIds)));
    }

    /**
     * 已筛选：筛选任务已反馈、没有待反馈任务的流程中档案。
     */
    public static Set<Long> queryFilterFinishedAppFileIdSet(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> positionIds) {
        // Copied into a HashSet like the waiting set, so duplicates collapse; the list-returning
        // methods below pass on the helper's list unchanged.
        return new HashSet<>(AppFileHomePageHelper.filterFinished(positionRange(isOwner, recruitProcId, timeRangeType, positionIds)));
    }

    /**
     * 面试待安排：面试阶段、还没有面试任务的流程中档案。
     */
    public static List<Long> queryTobeArrangedAppFileIdList(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> positionIds) {
        return AppFileHomePageHelper.tobeArranged(positionRange(isOwner, recruitProcId, timeRangeType, positionIds));
    }

    /**
     * 面试中：有进行中面试任务的流程中档案。
     */
    public static List<Long> queryTobeInterviewedAppFileIdList(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> positionIds) {
        return AppFileHomePageHelper.tobeInterviewed(positionRange(isOwner, recruitProcId, timeRangeType, positionIds));
    }

    /**
     * 面试待推进：面试阶段、面试任务都已结束的流程中档案。
     */
    public static List<Long> queryToBeAdvancedAppFileIdList(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> positionIds) {
        return AppFileHomePageHelper.toBeAdvanced(positionRange(isOwner, recruitProcId, timeRangeType, positionIds));
    }

    /**
     * 录用待入职：录用阶段、没有审批中或已通过的录用审批的流程中档案。
     */
    public static List<Long> getWaitedHireIds(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> positionIds) {
        return AppFileHomePageHelper.waitedHire(positionRange(isOwner, recruitProcId, timeRangeType, positionIds));
    }

    /**
     * 录用入职中：录用审批在审批中的流程中档案。
     */
    public static List<Long> getHireAuditingIds(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> positionIds) {
        return AppFileHomePageHelper.hireAuditing(positionRange(isOwner, recruitProcId, timeRangeType, positionIds));
    }

    /**
     * 待调岗：档案状态为待调岗的档案。
     */
    public static List<Long> getWaitChangeIds(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> positionIds) {
        // The shared position range is combined with an equality on filestatus through
        // QFilter.and, so only files in the wait-for-transfer state inside the range come back;
        // getChangingIds differs only in the status constant.
        return AppFileHomePageHelper.queryAppFileIds(positionRange(isOwner, recruitProcId, timeRangeType, positionIds)
                .and(new QFilter("filestatus", "=", FILE_STATUS_WAIT_CHANGE)));
    }

    /**
     * 调岗中：档案状态为调岗中的档案。
     */
    public static List<Long> getChangingIds(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> positionIds) {
        return AppFileHomePageHelper.queryAppFileIds(positionRange(isOwner, recruitProcId, timeRangeType, positionIds)
                .and(new QFilter("filestatus", "=", FILE_STATUS_CHANGING)));
    }

    /**
     * 筛选环节人数：待筛选 begin、已筛选 end（自定义流程不分筛选中，in 为 0）。
     */
    public static Map<String, Integer> getFilterCandidateData(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> positionIds) {
        // Arguments are evaluated left to right, so the waiting query runs before the finished
        // one, each with its own range filter built from the same four arguments. Sets go in here
        // and lists elsewhere, so counts must accept a supertype of both.
        return AppFileHomePageHelper.counts(queryTobeFilterWaitedAppFileIdSet(isOwner, recruitProcId, timeRangeType, positionIds),
                Collections.emptyList(), queryFilterFinishedAppFileIdSet(isOwner, recruitProcId, timeRangeType, positionIds));
    }

    /**
     * 面试环节人数：待安排 begin、面试中 in、待推进 end。
     */
    public static Map<String, Integer> getInterviewCandidateData(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> positionIds) {
        // Three id queries run one after another, each with a freshly built position range; none
        // of their results is cached for later calls.
        return AppFileHomePageHelper.counts(queryTobeArrangedAppFileIdList(isOwner, recruitProcId, timeRangeType, positionIds),
                queryTobeInterviewedAppFileIdList(isOwner, recruitProcId, timeRangeType, positionIds),
                queryToBeAdvancedAppFileIdList(isOwner, recruitProcId, timeRangeType, positionIds));
    }

    /**
     * 录用环节人数：待入职 begin、入职中 in（自定义流程不分已录用，end 为 0）。
     */
    public static Map<String, Integer> getHireCandidateData(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> positionIds) {
        return AppFileHomePageHelper.counts(getWaitedHireIds(isOwner, recruitProcId, timeRangeType, positionIds),
                getHireAuditingIds(isOwner, recruitProcId, timeRangeType, positionIds), Collections.emptyList());
    }

    /**
     * 调岗环节人数：待调岗 begin、调岗中 in（end 为 0）。
     */
    public static Map<String, Integer> getChangeCandidateData(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> positionIds) {
        // The transfer link reuses the two filestatus queries above for begin and in; the end slot
        // is an empty list.
        return AppFileHomePageHelper.counts(getWaitChangeIds(isOwner, recruitProcId, timeRangeType, positionIds),
                getChangingIds(isOwner, recruitProcId, timeRangeType, positionIds), Collections.emptyList());
    }

    /**
     * The only place where the scope is fixed to the position field. The position ids, owner flag,
     * process id and time-range type are passed to AppFileHomePageHelper.range in that helper's
     * argument order, so a change here changes every card method above.
     */
    private static QFilter positionRange(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> positionIds) {
        return AppFileHomePageHelper.range("position", positionIds, isOwner, recruitProcId, timeRangeType);
    }
}
