/*
 * Data access for interview arrangements (tsirm_argintv) and the records around them: application
 * files, positions, interview methods, candidate tasks and evaluations. Most methods open an
 * HRBaseServiceHelper for one entity and return rows as loaded. The instance methods are reached
 * through the shared INSTANCE. setCancelStatus is the one writing path: it checks the stored
 * status, closes the in-progress candidate tasks and then marks the arrangement cancelled.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.entity.intv.AppFileUser;

/**
 * 面试安排的数据：候选人、职位、面试方式、地址，取消面试安排。
 */
public class ArgIntvHelper {

    /**
     * Shared instance; every field is static final, so callers share no per-call state through it.
     */
    public static final ArgIntvHelper INSTANCE = new ArgIntvHelper();

    private static final String ENTITY_ARGINTV = "tsirm_argintv";

    private static final String ENTITY_APPFILE = "tsirm_appfilemdl";

    public static ArgIntvHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 全部面试安排（查询的字段）。
     */
    public static DynamicObject[] selectAllColumn(String selectFields) {
        // An empty filter array reads every arrangement, so the cost grows with the table.
        return new HRBaseServiceHelper(ENTITY_ARGINTV).query(selectFields, new QFilter[0]);
    }

    /**
     * 一个应聘档案的面试候选人。
     */
    public List<AppFileUser> getOneAppFileForIntv(Long appFileId) {
        // Wraps the id in a one-element list to reuse the batch path; an id with no file gives an
        // empty list.
        List<Long> ids = new ArrayList<>(1);
        ids.add(appFileId);
        return getAppFileForIntv(ids);
    }

    /**
     * 这些应聘档案的面试候选人，按给出的顺序。
     */
    public List<AppFileUser> getAppFileForIntv(List<Long> appFileIds) {
        List<AppFileUser> users = new ArrayList<>(appFileIds.size());
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_APPFILE);
        // One query per id keeps the output in the given order; unknown ids are skipped, so the
        // list can be shorter than the input.
        for (Long appFileId : appFileIds) {
            DynamicObject appFile = helper.queryOne(appFileId);
            if (appFile == null) {
                continue;
            }
            AppFileUser user = new AppFileUser();
            user.setAppFileId(appFile.getLong("id"));
            user.setName(appFile.getString("name"));
            user.setPhoto(appFile.getString("appres.photo"));
            user.setEmail(appFile.getString("email"));
            user.setPhone(appFile.getString("phone"));
            users.add(user);
        }
        return users;
    }

    /**
     * 应聘档案的信息（查询的字段，如“id, position.name posname”）。
     */
    public DynamicObject[] getAppFileInfo(List<Long> appFileIds, String selectFields) {
        List<String> fields = new ArrayList<>();
        List<String> aliases = new ArrayList<>();
        // Each comma-separated entry splits on whitespace into field and optional alias: "id,
        // position.name posname" gives fields id and position.name with aliases id and posname.
        for (String field : selectFields.split(",")) {
            String[] parts = field.trim().split("\\s+");
            fields.add(parts[0]);
            aliases.add(parts.length > 1 ? parts[1] : parts[0]);
        }
        // Only the bare field names are queried; rows come back in query order, not in the order
        // of appFileIds.
        DynamicObject[] rows = new HRBaseServiceHelper(ENTITY_APPFILE).queryOriginalArray(String.join(",", fields),
                new QFilter[] {new QFilter("id", "in", appFileIds)});
        DynamicObject[] result = new DynamicObject[rows.length];
        for (int i = 0; i < rows.length; i++) {
            result[i] = new DynamicObject(ENTITY_APPFILE);
            for (int f = 0; f < fields.size(); f++) {
                // Each value is copied into a new object under its alias, so callers read posname,
                // not position.name.
                result[i].set(aliases.get(f), rows[i].get(fields.get(f)));
            }
        }
        return result;
    }

    /**
     * 应聘档案。
     */
    public DynamicObject getAppFileByAppFileId(long appFileId) {
        return new HRBaseServiceHelper(ENTITY_APPFILE).queryOne(appFileId);
    }

    /**
     * 应聘档案的职位。
     */
    public DynamicObject getPositionByAppFileId(long appFileId) {
        DynamicObject appFile = getAppFileByAppFileId(appFileId);
        // Null when no file exists for the id.
        return appFile == null ? null : appFile.getDynamicObject("position");
    }

    /**
     * 职位（含创建组织、招聘类别、招聘场景）。
     */
    public DynamicObject selectPosCat(Long positionId) {
        return new HRBaseServiceHelper("tsirm_position").queryOne(positionId);
    }

    /**
     * 面试方式。
     */
    public DynamicObject getIntvMethod(Long intvMethodId) {
        return new HRBaseServiceHelper("tsrbd_intvmethod").queryOne(intvMethodId);
    }

    /**
     * 当前用户上次安排（现场面试）时用的面试地址；没有时为 null。
     */
    public DynamicObject getPreviousAddressDetail() {
        QFilter filter = new QFilter("interviewarranger", "=", RequestContext.get().getCurrUserId());
        // The current user's arrangements, newest first; the first address found wins, scanning
        // rounds and then groups in stored order.
        for (DynamicObject argIntv : new HRBaseServiceHelper(ENTITY_ARGINTV).queryOriginalArray("id",
                new QFilter[] {filter}, "createtime desc")) {
            // Reloaded in full because the id-only query carries no entries.
            DynamicObject stored = new HRBaseServiceHelper(ENTITY_ARGINTV).queryOne(argIntv.getLong("id"));
            for (DynamicObject round : stored.getDynamicObjectCollection("tsirm_intvroundentry")) {
                for (DynamicObject group : round.getDynamicObjectCollection("tsirm_intvgroupentry")) {
                    if (group.getDynamicObject("addressdetail") != null) {
                        return group.getDynamicObject("addressdetail");
                    }
                }
            }
        }
        return null;
    }

    /**
     * 取消面试安排（状态 C）及其进行中的投递任务；面试安排已不在进行中时为 false。
     */
    public Boolean setCancelStatus(DynamicObject argIntv) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_ARGINTV);
        DynamicObject stored = helper.queryOne(argIntv.getLong("id"));
        // Only status A can be cancelled; a missing or non-A arrangement returns false and nothing
        // is changed.
        if (stored == null || !"A".equals(stored.getString("interviewstatus"))) {
            return Boolean.FALSE;
        }
        HRBaseServiceHelper taskHelper = new HRBaseServiceHelper("tsirm_appfiletask");
        // Only this arrangement's tasks with status A move to B; tasks in other statuses are left
        // as they are.
        QFilter inProcess = new QFilter("argintv", "=", stored.getLong("id")).and(new QFilter("taskstatus", "=", "A"));
        for (DynamicObject row : taskHelper.query("id", inProcess.toArray())) {
            // Each task is reloaded in full before updating, since the query read only ids.
            DynamicObject task = taskHelper.queryOne(row.getLong("id"));
            task.set("taskstatus", "B");
            taskHelper.updateOne(task);
        }
        // The arrangement becomes C after its tasks, each written by its own update call.
        stored.set("interviewstatus", "C");
        helper.updateOne(stored);
        return Boolean.TRUE;
    }

    /**
     * 面试安排。
     */
    public DynamicObject getIntvDataEntiry(long argIntvId) {
        return new HRBaseServiceHelper(ENTITY_ARGINTV).queryOne(argIntvId);
    }

    /**
     * 一条记录（实体与 id）；没有时为 null。
     */
    public static DynamicObject selectById(Long id, String entityName) {
        return new HRBaseServiceHelper(entityName).queryOne(id);
    }

    /**
     * 面试评价任务的面试评价，取所列字段。
     */
    public static DynamicObjectCollection selectIntvEvlByTaskId(Long intvTaskId, List<String> columns) {
        return new HRBaseServiceHelper("tsirm_intvevl").queryOriginalCollection(String.join(",", columns),
                new QFilter("intvtask", "=", intvTaskId).toArray());
    }
}
