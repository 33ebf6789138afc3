/*
 * Replaces a standard resume's content with a chosen version, then records the result as a new
 * version. Resume rows and version rows share the tsirm_stdrsm entity, and a version points back
 * to its resume through boid. Rows of each entity in StdRsmResumeService.ENTRY_ENTITIES point to
 * their owner through stdrsm. The steps run in order: copy fields, save, delete the old entry
 * rows, copy the version's entry rows, then take a snapshot.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service;

import java.util.Date;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.HistoryServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.resume.StdRsmResumeService;

/**
 * 标准简历的版本：引用一个历史版本生成最新版本。
 */
public class StdRsmVersionService {

    /**
     * 简历行中不属于简历内容的字段：版本不带入主简历，主简历也不带入版本。
     */
    private static final Set<String> NOT_CONTENT = Set.of("id", "mid", "sourcevid", "boid", "version", "datastatus", "createorg",
            "empid", "creator", "createtime", "modifytime", "talentpooltime");

    private static final HRBaseServiceHelper STD_RSM_HELPER = new HRBaseServiceHelper("tsirm_stdrsm");

    /**
     * 引用版本 vid 生成标准简历的最新版本：版本的内容与经历成为简历的内容与经历，并记为一个新版本。
     */
    public static void newVersionFrom(long stdRsmId, long vid) {
        DynamicObject stdRsm = STD_RSM_HELPER.queryOne(stdRsmId);
        DynamicObject version = STD_RSM_HELPER.queryOne(vid);
        // Only content fields move; the resume's ids, ownership, status and audit fields stay as
        // they were.
        version.values().forEach((key, value) -> {
            if (!NOT_CONTENT.contains(key)) {
                stdRsm.set(key, value);
            }
        });
        stdRsm.set("modifytime", new Date());
        STD_RSM_HELPER.updateOne(stdRsm);
        // The resume's own entry rows are removed first, so the copied rows replace them instead
        // of being added to them.
        for (String entity : StdRsmResumeService.ENTRY_ENTITIES) {
            new HRBaseServiceHelper(entity).deleteByFilter(new QFilter[] {new QFilter("stdrsm", "=", stdRsmId)});
        }
        copyEntries(vid, stdRsmId);
        saveVersion(stdRsm);
    }

    /**
     * 把简历当前的内容与经历记为一个新版本（版本号接着已有版本）。
     */
    private static void saveVersion(DynamicObject stdRsm) {
        long stdRsmId = stdRsm.getLong("id");
        // The version number follows the count of existing history rows; for example, three rows
        // make this V4.
        int count = HistoryServiceHelper.getStdRsmHisDys(stdRsmId).length;
        DynamicObject version = STD_RSM_HELPER.generateEmptyDynamicObject();
        stdRsm.values().forEach((key, value) -> {
            if (!NOT_CONTENT.contains(key)) {
                version.set(key, value);
            }
        });
        version.set("boid", stdRsmId);
        version.set("version", "V" + (count + 1));
        // Status, organization, creator and time are left out of the content copy above, so they
        // are set here explicitly.
        version.set("datastatus", stdRsm.getString("datastatus"));
        version.set("createorg", stdRsm.getLong("createorg"));
        version.set("creator", RequestContext.get().getCurrUserId());
        version.set("createtime", new Date());
        // The primary key returned by saveOne becomes the owner of the copied entry rows.
        long vid = (Long) STD_RSM_HELPER.saveOne(version);
        copyEntries(stdRsmId, vid);
    }

    private static void copyEntries(long fromId, long toId) {
        for (String entity : StdRsmResumeService.ENTRY_ENTITIES) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
            for (DynamicObject entry : HistoryServiceHelper.getStdRsmHis(entity, fromId)) {
                DynamicObject copy = helper.generateEmptyDynamicObject();
                entry.values().forEach((key, value) -> {
                    // Every field except id is copied, so the saved row gets a new key but keeps
                    // the source's values; stdrsm is then pointed at the new owner.
                    if (!"id".equals(key)) {
                        copy.set(key, value);
                    }
                });
                copy.set("stdrsm", toId);
                helper.saveOne(copy);
            }
        }
    }
}
