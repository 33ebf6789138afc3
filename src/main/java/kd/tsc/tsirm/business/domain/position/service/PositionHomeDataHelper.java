/*
 * Supplies the organisation lists, recruitment process ids and position counts for the recruitment
 * home page, and formats its number labels. The query methods restrict positions by createorg to
 * the given organisation ids. When isOwner is true, they also keep only positions whose posprin is
 * the current user. Both queryPositionNum overloads build that base filter in positionFilter and
 * count the rows in countPositions; the second overload first adds process and creation-date
 * conditions.
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.format.Numformat;
import kd.tsc.tsrbd.common.enums.DatePeriodEnum;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 招聘首页与职位页面用到的职位数据。
 */
public class PositionHomeDataHelper {

    private static final String VIEW_TYPE = "24";

    private static final String PERM_ITEM_VIEW = "47150e89000000ac";

    private static final String POSITION = "tsirm_position";

    /**
     * 职位状态：招聘中
     */
    private static final String POSITION_STATUS_OPEN = "A";

    /**
     * 首页数字的显示上限，超过显示为“99+”
     */
    private static final int MAX_NUM = 99;

    /**
     * 当前用户可查看招聘职位的组织 id：有全部组织权限时为全部组织。
     *
     * @param formShowParameter 发起查询的页面参数
     */
    public static List<Long> getHasPermViewOrgs(FormShowParameter formShowParameter) {
        // Asks the permission service for the current user's organisations for the tsirm_position
        // entity in the tsirm app, using the view-type and permission-item constants.
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(TSCRequestContext.getUserId(), VIEW_TYPE,
                "tsirm", "tsirm_position", PERM_ITEM_VIEW);
        // With all-organisation permission, the full organisation list for the same view type
        // replaces the granted list.
        return result.hasAllOrgPerm() ? OrgUnitServiceHelper.getAllOrg(VIEW_TYPE) : result.getHasPermOrgs();
    }

    /**
     * 这些组织中有职位的组织：[{id（文本）, name}]，按组织 id 的先后。
     */
    public static List<Map<String, String>> queryPositionAllUseOrg(List<Long> orgIds) {
        // A single query reads createorg for every position in the given organisations, and the
        // LinkedHashSet drops repeats.
        Set<Long> usedOrgIds = new LinkedHashSet<>();
        for (DynamicObject position : new HRBaseServiceHelper(POSITION).queryOriginalArray("createorg",
                new QFilter[] {new QFilter("createorg", "in", orgIds)})) {
            usedOrgIds.add(position.getLong("createorg"));
        }
        List<Map<String, String>> orgs = new ArrayList<>(usedOrgIds.size());
        // Output follows the order of orgIds, not the query, and each kept organisation costs one
        // bos_org lookup. Example: orgIds [10,20,30] with positions only in 30 and 10 gives
        // entries for 10 then 30. An organisation missing from bos_org adds nothing.
        for (Long orgId : orgIds) {
            if (usedOrgIds.contains(orgId)) {
                orgs.addAll(getUserOrg(orgId));
            }
        }
        return orgs;
    }

    /**
     * 一个组织：[{id（文本）, name}]；没有这个组织时为空。
     */
    public static List<Map<String, String>> getUserOrg(long orgId) {
        List<Map<String, String>> orgs = new ArrayList<>(1);
        DynamicObject org = new HRBaseServiceHelper("bos_org").queryOne(orgId);
        if (org != null) {
            Map<String, String> item = new HashMap<>(2);
            item.put("id", String.valueOf(orgId));
            item.put("name", org.getString("name"));
            orgs.add(item);
        }
        return orgs;
    }

    /**
     * 这些组织的职位（只看我负责的时为我负责的）用到的招聘流程 id。
     */
    public static List<Long> queryPositionRecruitProc(boolean isOwner, List<Long> orgIds) {
        // A process used by several positions appears once, in first-seen order.
        Set<Long> procIds = new LinkedHashSet<>();
        for (DynamicObject position : new HRBaseServiceHelper(POSITION).queryOriginalArray("manageinfo.recruproc",
                new QFilter[] {positionFilter(isOwner, orgIds)})) {
            procIds.add(position.getLong("manageinfo.recruproc"));
        }
        return new ArrayList<>(procIds);
    }

    /**
     * 这些组织的职位数：全部 totalNum、招聘中 statusOpenNum。
     */
    public static Map<String, Integer> queryPositionNum(boolean isOwner, List<Long> orgIds) {
        return countPositions(positionFilter(isOwner, orgIds));
    }

    /**
     * 这些组织的职位数，限定招聘流程（为 0 时不限）与创建时间段（空为不限）：全部 totalNum、招聘中 statusOpenNum。
     */
    public static Map<String, Integer> queryPositionNum(boolean isOwner, Long recruitProcId, String dataSelect, List<Long> orgIds) {
        QFilter filter = positionFilter(isOwner, orgIds);
        // Both null and 0 mean no process condition.
        if (recruitProcId != null && recruitProcId != 0L) {
            filter.and(new QFilter("manageinfo.recruproc", "=", recruitProcId));
        }
        // An unknown period code gives null and adds no date condition. Otherwise the filter keeps
        // positions created on or after the period's start date, taken at the start of that day in
        // the system time zone.
        DatePeriodEnum period = DatePeriodEnum.getByCode(dataSelect);
        if (period != null) {
            LocalDate startDate = DateUtils.getByPeriod(period);
            filter.and(new QFilter("createtime", ">=", Date.from(startDate.atStartOfDay(ZoneId.systemDefault()).toInstant())));
        }
        return countPositions(filter);
    }

    /**
     * 首页卡片上的数字标签，超过 99 显示为“99+”。
     */
    public static void setHomeLabelValue(IFormView view, String key, int num) {
        Label label = view.getControl(key);
        label.setText(Numformat.excessNumShowAdd(num, MAX_NUM));
    }

    /**
     * Builds a new filter on each call, so conditions one caller adds with and() do not reach
     * another caller.
     */
    private static QFilter positionFilter(boolean isOwner, List<Long> orgIds) {
        QFilter filter = new QFilter("createorg", "in", orgIds);
        if (isOwner) {
            filter.and(new QFilter("manageinfo.posprin", "=", TSCRequestContext.getUserId()));
        }
        return filter;
    }

    /**
     * Loads positionstatus for every matching position and counts in memory. Each row adds 1 to
     * totalNum, and rows whose status equals POSITION_STATUS_OPEN also add 1 to statusOpenNum. No
     * match gives 0 for both keys.
     */
    private static Map<String, Integer> countPositions(QFilter filter) {
        Map<String, Integer> counts = new HashMap<>(2);
        int total = 0;
        int open = 0;
        for (DynamicObject position : new HRBaseServiceHelper(POSITION).queryOriginalArray("positionstatus", new QFilter[] {filter})) {
            total++;
            open += POSITION_STATUS_OPEN.equals(position.getString("positionstatus")) ? 1 : 0;
        }
        counts.put("totalNum", total);
        counts.put("statusOpenNum", open);
        return counts;
    }
}
