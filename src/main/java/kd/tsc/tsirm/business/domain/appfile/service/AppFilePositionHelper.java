/*
 * Answers position questions for application files: which recruiting positions the current user
 * may see, and which stages and statuses a position's recruitment process sets up. The permission
 * scope comes from PositionPermService, with the permission kinds chosen by the owner flag. Stage
 * and status lookups read the process's stage entries and, inside each stage, its status
 * sub-entries through entries. entries treats a missing or non-collection value as empty.
 */
package kd.tsc.tsirm.business.domain.appfile.service;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.google.common.collect.ImmutableList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.position.service.enums.PositionPermEnum;
import kd.tsc.tsirm.business.domain.position.service.permission.PositionPermService;

/**
 * 应聘档案用到的职位查询：有权的招聘中职位，职位招聘流程的阶段与状态。
 * 招聘流程（tsrbd_rqmtproc）的分录 entryentity 按顺序列出阶段 rqmtstg，阶段分录 subentryentity 列出状态 jobstatus。
 */
public class AppFilePositionHelper {

    private static final String PROCESS = "tsrbd_rqmtproc";

    /**
     * 职位状态：招聘中
     */
    private static final String POSITION_STATUS_RECRUITING = "A";

    /**
     * 当前用户有权的招聘中职位 id。
     *
     * @param positionKey 职位实体去掉应用前缀的标识，如 "position"
     * @param isOwner 为 true 时只取用户负责的职位，否则按行政组织、组织与密级权限
     * @param orgIds 职位所属组织，为空时不限
     */
    public static List<Long> getPositionIdsRightRecruing(String positionKey, boolean isOwner, List<Long> orgIds) {
        // Owner mode checks only the delivery permission. Otherwise the admin organisation,
        // organisation and security level permissions are passed together to the permission
        // service.
        List<PositionPermEnum> perms = isOwner ? ImmutableList.of(PositionPermEnum.DELIVERY)
                : ImmutableList.of(PositionPermEnum.ADMIN_ORG, PositionPermEnum.ORG, PositionPermEnum.SEV_LEVEL);
        List<QFilter> filters = new ArrayList<>(3);
        filters.add(new QFilter("positionstatus", "=", POSITION_STATUS_RECRUITING));
        filters.add(PositionPermService.getInstance(perms).getHavePermPositionQFilter());
        if (orgIds != null && !orgIds.isEmpty()) {
            filters.add(new QFilter("createorg", "in", orgIds));
        }
        // A null permission filter is dropped before the query; the remaining filters still apply.
        filters.removeIf(filter -> filter == null);
        List<Long> positionIds = new ArrayList<>();
        // The entity name is tsirm_ plus the key, so "position" queries tsirm_position.
        for (DynamicObject position : new HRBaseServiceHelper("tsirm_" + positionKey).queryOriginalArray("id", filters.toArray(new QFilter[0]))) {
            positionIds.add(position.getLong("id"));
        }
        return positionIds;
    }

    /**
     * 符合条件的职位（id、编码、名称）。
     */
    public static DynamicObject[] queryPositions(QFilter positionQFilter) {
        // A null filter runs the query with no conditions and returns every position.
        QFilter[] filters = positionQFilter == null ? new QFilter[0] : new QFilter[] {positionQFilter};
        return new HRBaseServiceHelper("tsirm_position").queryOriginalArray("id,number,name", filters);
    }

    /**
     * 职位招聘流程的阶段 id，按流程中的顺序；职位没有流程时为空。
     */
    public static List<Long> queryPosProcStageIdList(long positionId) {
        List<Long> stageIds = new ArrayList<>();
        DynamicObject position = new HRBaseServiceHelper("tsirm_position").queryOne(positionId);
        if (position == null) {
            return stageIds;
        }
        // The process id is read from the position's management info. If no process matches, the
        // list stays empty.
        DynamicObject process = new HRBaseServiceHelper(PROCESS).queryOne(position.getLong("manageinfo.recruproc"));
        if (process == null) {
            return stageIds;
        }
        // Stage rows are read in entry order, so the list follows the process sequence.
        for (DynamicObject stage : entries(process, "entryentity")) {
            stageIds.add(stage.getLong("rqmtstg"));
        }
        return stageIds;
    }

    /**
     * 招聘阶段在流程中配置的状态 id，按配置顺序，多个流程含该阶段时依次合并去重。
     */
    public static List<Long> queryPosProcStageStatusIdListNew(long stgId) {
        // LinkedHashSet keeps each status at its first position. If one process lists statuses s1
        // and s2 for the stage and another lists s2 and s3, the result is s1, s2, s3.
        Set<Long> statusIds = new LinkedHashSet<>();
        DynamicObject[] processes = new HRBaseServiceHelper(PROCESS).queryOriginalArray("id,entryentity",
                new QFilter[] {new QFilter("entryentity.rqmtstg", "=", stgId)});
        for (DynamicObject process : processes) {
            for (DynamicObject stage : entries(process, "entryentity")) {
                // A process holds many stages, so only the entry for the requested stage adds
                // statuses.
                if (stage.getLong("rqmtstg") == stgId) {
                    for (DynamicObject status : entries(stage, "subentryentity")) {
                        statusIds.add(status.getLong("jobstatus"));
                    }
                }
            }
        }
        return new ArrayList<>(statusIds);
    }

    private static DynamicObjectCollection entries(DynamicObject row, String entryKey) {
        Object entries = row.get(entryKey);
        // A value that is not a collection, including null, yields an empty collection, so the
        // caller's loop runs zero times.
        return entries instanceof DynamicObjectCollection ? (DynamicObjectCollection) entries : new DynamicObjectCollection();
    }
}
