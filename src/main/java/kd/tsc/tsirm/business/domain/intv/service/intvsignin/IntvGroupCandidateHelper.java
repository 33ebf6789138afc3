/*
 * Supports interview sign-in by matching a phone number to application files, then to their
 * running interview tasks. The file ids feed selectCandidate. inProcess is the shared filter for a
 * running task (taskstatus A, enabled), which IntvMethodHelper also uses.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvsignin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 面试签到：按手机号找候选人的应聘档案及其面试任务。
 */
public class IntvGroupCandidateHelper {

    private static final String ENTITY_APPFILE = "tsirm_appfilemdl";

    private static final String ENTITY_TASK = "tsirm_appfiletask";

    /**
     * 手机号（如 +86-13812345678）为该号的应聘档案 id。
     */
    public List<Long> selectAppfileIdList(String phone) {
        List<Long> ids = new ArrayList<>();
        // Exact equality on phone, so the caller's number must be written the same way as the
        // stored one.
        for (DynamicObject appFile : new HRBaseServiceHelper(ENTITY_APPFILE).queryOriginalArray("id",
                new QFilter[] {new QFilter("phone", "=", phone)})) {
            ids.add(appFile.getLong("id"));
        }
        return ids;
    }

    /**
     * 这些应聘档案进行中的面试任务（候选人）。
     */
    public DynamicObject[] selectCandidate(List<Long> appfileIdList) {
        // An empty id list returns an empty array without querying.
        if (appfileIdList.isEmpty()) {
            return new DynamicObject[0];
        }
        return new HRBaseServiceHelper(ENTITY_TASK).query("id,application,intvgroup,signinstatus",
                new QFilter[] {inProcess(appfileIdList)});
    }

    /**
     * 有进行中面试任务的第一个应聘档案 id；没有时为 null。
     */
    public Long selectAppfileID(List<Long> appfileIdList) {
        DynamicObject[] tasks = selectCandidate(appfileIdList);
        // Reads application.id of the first returned task, so when several files have running
        // tasks only one is chosen.
        return tasks.length == 0 ? null : tasks[0].getLong("application.id");
    }

    static QFilter inProcess(List<Long> appfileIdList) {
        return new QFilter("application", "in", appfileIdList).and(new QFilter("taskstatus", "=", "A"))
                .and(new QFilter("enable", "=", "1"));
    }
}
