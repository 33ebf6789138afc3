/*
 * Counts candidates at each step of the screening, interview and hire stages for the home page
 * recruitment cards. Each public query builds a range filter over application files: the
 * organisation of the position, and optionally the owner, the recruitment process and a start
 * date. It then adds in-process and stage conditions. Last, it includes or excludes file ids
 * gathered from resume filter tasks, interview tasks or hire approval bills. The CandidateData
 * methods run the three queries of one stage and hand them to counts, which reports their sizes
 * under begin, in and end. range, counts and the package-private stage methods take any range
 * filter, so a different scope field can reuse them.
 */
package kd.tsc.tsirm.business.domain.appfile.service;

import java.time.LocalDate;
import java.time.ZoneId;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileConstants;
import kd.tsc.tsrbd.common.enums.DatePeriodEnum;
import kd.tsc.tsrbd.common.utils.DateUtils;

/**
 * 首页招聘流程卡片（常规流程）：各环节候选人的应聘档案，范围为职位所属组织。
 * 各查询在 AppProHomePageHelper（自定义流程，范围为职位）中共用。
 */
public class AppFileHomePageHelper {

    /**
     * This is the application file entity; every stage query returns ids from it.
     */
    private static final String APP_FILE = "tsirm_appfilemdl";

    /**
     * 招聘阶段类型（阶段的 stgtype）：筛选、面试、录用
     */
    private static final String STG_TYPE_FILTER = "1";
    private static final String STG_TYPE_INTERVIEW = "2";
    private static final String STG_TYPE_HIRE = "3";

    /**
     * 筛选任务反馈状态（filterfeedbackstatus）：待反馈、超时未反馈、已反馈
     */
    private static final String FILTER_FEEDBACK_WAITING = "1";
    private static final String FILTER_FEEDBACK_OVERDUE = "2";
    private static final String FILTER_FEEDBACK_DONE = "3";

    /**
     * 面试任务状态（taskstatus）：进行中
     */
    private static final String INTERVIEW_TASK_ACTIVE = "A";

    /**
     * 录用审批单据状态（billstatus）：已提交、审批中、审批通过
     */
    private static final String HIRE_SUBMITTED = "B";
    private static final String HIRE_AUDITING = "D";
    private static final String HIRE_AUDITED = "C";

    /**
     * 待筛选：筛选阶段、还没有筛选任务的流程中档案。
     */
    public static Set<Long> queryTobeFilterWaitedAppFileIdSet(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> orgIds) {
        // The three screening results are wrapped in a HashSet, so counts reports distinct ids for
        // them. The interview and hire queries are counted from the list as returned.
        return new HashSet<>(tobeFilterWaited(orgRange(isOwner, recruitProcId, timeRangeType, orgIds)));
    }

    /**
     * 筛选中：有待反馈筛选任务的流程中档案。
     */
    public static Set<Long> queryFilterSentAppFileIdSet(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> orgIds) {
        return new HashSet<>(filterSent(orgRange(isOwner, recruitProcId, timeRangeType, orgIds)));
    }

    /**
     * 已筛选：筛选任务已反馈、没有待反馈任务的流程中档案。
     */
    public static Set<Long> queryFilterFinishedAppFileIdSet(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> orgIds) {
        return new HashSet<>(filterFinished(orgRange(isOwner, recruitProcId, timeRangeType, orgIds)));
    }

    /**
     * 面试待安排：面试阶段、还没有面试任务的流程中档案。
     */
    public static List<Long> queryTobeArrangedAppFileIdList(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> orgIds) {
        return tobeArranged(orgRange(isOwner, recruitProcId, timeRangeType, orgIds));
    }

    /**
     * 待面试：有进行中面试任务的流程中档案。
     */
    public static List<Long> queryTobeInterviewedAppFileIdList(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> orgIds) {
        return tobeInterviewed(orgRange(isOwner, recruitProcId, timeRangeType, orgIds));
    }

    /**
     * 面试待推进：面试阶段、面试任务都已结束的流程中档案。
     */
    public static List<Long> queryToBeAdvancedAppFileIdList(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> orgIds) {
        return toBeAdvanced(orgRange(isOwner, recruitProcId, timeRangeType, orgIds));
    }

    /**
     * 待录用：录用阶段、没有审批中或已通过的录用审批的流程中档案。
     */
    public static List<Long> getWaitedHireIds(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> orgIds) {
        return waitedHire(orgRange(isOwner, recruitProcId, timeRangeType, orgIds));
    }

    /**
     * 录用审批中：录用审批在审批中的流程中档案。
     */
    public static List<Long> getHireAuditingIds(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> orgIds) {
        return hireAuditing(orgRange(isOwner, recruitProcId, timeRangeType, orgIds));
    }

    /**
     * 已录用：录用审批已通过的档案。
     */
    public static List<Long> getHireAuditedIds(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> orgIds) {
        return hireAudited(orgRange(isOwner, recruitProcId, timeRangeType, orgIds));
    }

    /**
     * 时间段编码的起止时间（yyyy-MM-dd HH:mm:ss）：起始日的零点至今日的末尾；未来三个月为今日至三个月后。
     */
    public static Map<String, Object> coversTimePeriod(String timeFilterType) {
        // getByCode maps the home page period code to the date period enum used below.
        DatePeriodEnum period = DatePeriodEnum.getByCode(timeFilterType);
        LocalDate today = DateUtils.getByPeriod(DatePeriodEnum.TODAY);
        Map<String, Object> range = new HashMap<>(2);
        range.put("startdate", DateUtils.getDayStartTime(DateUtils.getByPeriod(period)));
        // Only the next-three-months period looks ahead. If today is March 31, plusMonths(3) gives
        // June 30, so the range ends at the end of June 30. Every other period ends at the end of
        // today.
        range.put("enddate", DateUtils.getDayEndTime(period == DatePeriodEnum.NEST_THREE_MONTH ? today.plusMonths(3) : today));
        return range;
    }

    /**
     * 当前用户待反馈（含超时）的简历筛选任务；给了时间时限定创建时间。
     */
    public static DynamicObject[] getResumeFilterData(String startTime, String endTime) {
        // Only tasks assigned to the current user that still await feedback, either waiting or
        // overdue.
        QFilter filter = new QFilter("filterhandlepeople", "=", RequestContext.get().getCurrUserId())
                .and(new QFilter("filterfeedbackstatus", "in", new String[] {FILTER_FEEDBACK_WAITING, FILTER_FEEDBACK_OVERDUE}));
        if (startTime != null && !startTime.isEmpty()) {
            // A null or empty bound leaves that side open. Timestamp.valueOf needs text in
            // yyyy-mm-dd hh:mm:ss form and throws IllegalArgumentException otherwise.
            filter.and(new QFilter("createtime", ">=", Timestamp.valueOf(startTime)));
        }
        if (endTime != null && !endTime.isEmpty()) {
            filter.and(new QFilter("createtime", "<=", Timestamp.valueOf(endTime)));
        }
        // Only ids are read from the matching tasks.
        return new HRBaseServiceHelper("tsirm_resumefilter").queryOriginalArray("id", new QFilter[] {filter});
    }

    /**
     * 筛选环节人数：待筛选 begin、筛选中 in、已筛选 end。
     */
    public static Map<String, Integer> getFilterCandidateData(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> orgIds) {
        // Each of the three queries builds its own range filter and runs its own database queries,
        // so one card costs three file queries plus their task lookups.
        return counts(queryTobeFilterWaitedAppFileIdSet(isOwner, recruitProcId, timeRangeType, orgIds),
                queryFilterSentAppFileIdSet(isOwner, recruitProcId, timeRangeType, orgIds),
                queryFilterFinishedAppFileIdSet(isOwner, recruitProcId, timeRangeType, orgIds));
    }

    /**
     * 面试环节人数：待安排 begin、待面试 in、待推进 end。
     */
    public static Map<String, Integer> getInterviewCandidateData(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> orgIds) {
        return counts(queryTobeArrangedAppFileIdList(isOwner, recruitProcId, timeRangeType, orgIds),
                queryTobeInterviewedAppFileIdList(isOwner, recruitProcId, timeRangeType, orgIds),
                queryToBeAdvancedAppFileIdList(isOwner, recruitProcId, timeRangeType, orgIds));
    }

    /**
     * 录用环节人数：待录用 begin、审批中 in、已录用 end。
     */
    public static Map<String, Integer> getHireCandidateData(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> orgIds) {
        return counts(getWaitedHireIds(isOwner, recruitProcId, timeRangeType, orgIds), getHireAuditingIds(isOwner, recruitProcId, timeRangeType, orgIds),
                getHireAuditedIds(isOwner, recruitProcId, timeRangeType, orgIds));
    }

    /**
     * 各档案 id 集的个数，依次为 begin、in、end。
     */
    static Map<String, Integer> counts(Collection<Long> begin, Collection<Long> in, Collection<Long> end) {
        Map<String, Integer> counts = new HashMap<>(3);
        counts.put("begin", begin.size());
        counts.put("in", in.size());
        counts.put("end", end.size());
        return counts;
    }

    /**
     * Waiting for screening means in process, at a stage of screening type, and with no resume
     * filter task at all. Calling with no statuses makes queryFilterTaskAppFileIds return the file
     * of every task.
     */
    static List<Long> tobeFilterWaited(QFilter range) {
        return queryAppFileIds(range.and(inProcess()).and(inStage(STG_TYPE_FILTER))
                .and(new QFilter("id", "not in", queryFilterTaskAppFileIds())));
    }

    /**
     * Being screened does not check the stage. A file that has moved on but still has a waiting or
     * overdue task is counted here.
     */
    static List<Long> filterSent(QFilter range) {
        return queryAppFileIds(range.and(inProcess()).and(new QFilter("id", "in", queryFilterTaskAppFileIds(FILTER_FEEDBACK_WAITING, FILTER_FEEDBACK_OVERDUE))));
    }

    /**
     * A file counts as screened only when it has a done task and no waiting or overdue task. A
     * file with one done task and one overdue task is counted by filterSent instead.
     */
    static List<Long> filterFinished(QFilter range) {
        return queryAppFileIds(range.and(inProcess()).and(new QFilter("id", "in", queryFilterTaskAppFileIds(FILTER_FEEDBACK_DONE)))
                .and(new QFilter("id", "not in", queryFilterTaskAppFileIds(FILTER_FEEDBACK_WAITING, FILTER_FEEDBACK_OVERDUE))));
    }

    /**
     * Interview to arrange means interview stage with no interview task in any status.
     */
    static List<Long> tobeArranged(QFilter range) {
        return queryAppFileIds(range.and(inProcess()).and(inStage(STG_TYPE_INTERVIEW))
                .and(new QFilter("id", "not in", queryInterviewTaskAppFileIds())));
    }

    /**
     * Active means task status A. The stage is not checked here.
     */
    static List<Long> tobeInterviewed(QFilter range) {
        return queryAppFileIds(range.and(inProcess()).and(new QFilter("id", "in", queryInterviewTaskAppFileIds(INTERVIEW_TASK_ACTIVE))));
    }

    /**
     * Ready to advance needs at least one interview task and no active one. A file with one task
     * in status A and another in a different status stays in tobeInterviewed.
     */
    static List<Long> toBeAdvanced(QFilter range) {
        return queryAppFileIds(range.and(inProcess()).and(inStage(STG_TYPE_INTERVIEW))
                .and(new QFilter("id", "in", queryInterviewTaskAppFileIds()))
                .and(new QFilter("id", "not in", queryInterviewTaskAppFileIds(INTERVIEW_TASK_ACTIVE))));
    }

    /**
     * A file with a submitted, auditing or approved bill is excluded. A submitted bill (B) alone
     * is enough to move the file into hireAuditing.
     */
    static List<Long> waitedHire(QFilter range) {
        return queryAppFileIds(range.and(inProcess()).and(inStage(STG_TYPE_HIRE))
                .and(new QFilter("id", "not in", queryHireApprovalAppFileIds(HIRE_SUBMITTED, HIRE_AUDITING, HIRE_AUDITED))));
    }

    /**
     * Under review covers both submitted (B) and auditing (D) bills.
     */
    static List<Long> hireAuditing(QFilter range) {
        return queryAppFileIds(range.and(inProcess()).and(new QFilter("id", "in", queryHireApprovalAppFileIds(HIRE_SUBMITTED, HIRE_AUDITING))));
    }

    /**
     * Hired does not require in-process status, so approved files still count after their file
     * status changes.
     */
    static List<Long> hireAudited(QFilter range) {
        return queryAppFileIds(range.and(new QFilter("id", "in", queryHireApprovalAppFileIds(HIRE_AUDITED))));
    }

    /**
     * 首页范围内的应聘档案条件：scopeField（职位的组织或职位）在 ids 中；只看我负责的时，职位负责人含当前用户；
     * 招聘流程不为空也不为 0 时限定职位的招聘流程；有时间段时，档案创建时间不早于时间段的起始日。
     */
    static QFilter range(String scopeField, List<Long> ids, boolean isOwner, Long recruitProcId, String timeRangeType) {
        // The scope field sets the reach of the filter; orgRange passes the creating organisation
        // of the position.
        QFilter range = new QFilter(scopeField, "in", ids);
        if (isOwner) {
            // Only-mine keeps positions whose principal is the current user.
            range.and(new QFilter("position.manageinfo.posprin", "=", RequestContext.get().getCurrUserId()));
        }
        // A null or zero process id means any recruitment process.
        if (recruitProcId != null && recruitProcId != 0L) {
            range.and(new QFilter("position.manageinfo.recruproc", "=", recruitProcId));
        }
        LocalDate startDate = getStartDate(timeRangeType);
        if (startDate != null) {
            // The start date becomes midnight in the server's default time zone before it is
            // compared with the file's createtime.
            range.and(new QFilter("createtime", ">=", Date.from(startDate.atStartOfDay(ZoneId.systemDefault()).toInstant())));
        }
        return range;
    }

    /**
     * Runs one query on application files that reads only id, and returns the ids in the order the
     * query gives them.
     */
    static List<Long> queryAppFileIds(QFilter filter) {
        return Arrays.stream(new HRBaseServiceHelper(APP_FILE).queryOriginalArray("id", new QFilter[] {filter}))
                .map(appFile -> appFile.getLong("id"))
                .collect(Collectors.toList());
    }

    /**
     * Every public query calls this anew, so no filter object is shared between queries.
     */
    private static QFilter orgRange(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> orgIds) {
        return range("position.createorg", orgIds, isOwner, recruitProcId, timeRangeType);
    }

    /**
     * 时间段编码的起始日（与职位数同一日期来源）：今天、本周、本月、近三个月、近一年；空值或其他编码不限时间，为 null。
     */
    private static LocalDate getStartDate(String timeRangeType) {
        DatePeriodEnum period = DatePeriodEnum.getByCode(timeRangeType);
        // The next-three-months code also gives null, because it looks forward and has no past
        // start. A null or unknown code gives an open range too.
        return period == null || period == DatePeriodEnum.NEST_THREE_MONTH ? null : DateUtils.getByPeriod(period);
    }

    private static QFilter inProcess() {
        // In process means filestatus equals the in-process status constant.
        return new QFilter("filestatus", "=", AppFileConstants.APP_FILE_STATUS_IN);
    }

    private static QFilter inStage(String stgType) {
        // Matches the type of the file's current recruitment stage, not a particular stage id.
        return new QFilter("recrustg.stgtype", "=", stgType);
    }

    /**
     * 有筛选任务的档案 id；给了反馈状态时只看这些状态的任务。
     */
    private static List<Long> queryFilterTaskAppFileIds(String... feedbackStatuses) {
        return queryRelatedAppFileIds("tsirm_resumefilter", "appfile", "filterfeedbackstatus", feedbackStatuses);
    }

    /**
     * 有面试任务的档案 id；给了任务状态时只看这些状态的任务。
     */
    private static List<Long> queryInterviewTaskAppFileIds(String... taskStatuses) {
        return queryRelatedAppFileIds("tsirm_appfiletask", "application", "taskstatus", taskStatuses);
    }

    /**
     * 有这些单据状态的录用审批的档案 id。
     */
    private static List<Long> queryHireApprovalAppFileIds(String... billStatuses) {
        return queryRelatedAppFileIds("tsirm_hireapprovalsg", "appfile", "billstatus", billStatuses);
    }

    private static List<Long> queryRelatedAppFileIds(String entity, String appFileField, String statusField, String[] statuses) {
        // With no statuses, no filter is applied and every row of the entity yields its file id.
        // An id repeats when one file has several rows.
        QFilter[] filters = statuses.length == 0 ? new QFilter[0] : new QFilter[] {new QFilter(statusField, "in", statuses)};
        List<Long> appFileIds = new ArrayList<>();
        for (DynamicObject row : new HRBaseServiceHelper(entity).queryOriginalArray(appFileField, filters)) {
            appFileIds.add(row.getLong(appFileField));
        }
        return appFileIds;
    }
}
