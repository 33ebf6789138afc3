/*
 * Reads and stamps tsirm_stdrsm records through one shared helper. It offers single and batch
 * lookups, plus timestamp writes that load each record and save it back one at a time. A non-zero
 * mid links a resume to the resume it was merged into, and getMergeStdIds and getMasterCandidateId
 * both follow that link. It also reads bos_user rows for names and emails.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 标准简历数据：查询与储存时间、修改时间的更新。
 */
public class StandardResumeDataHelper {

    private static final HRBaseServiceHelper STD_RSM_HELPER = new HRBaseServiceHelper("tsirm_stdrsm");

    /**
     * 按 id 取标准简历，没有时为 null。
     */
    public static DynamicObject queryOne(Long stdRsmId) {
        return STD_RSM_HELPER.queryOne(stdRsmId);
    }

    /**
     * 标记标准简历储备到人才库的时间。
     */
    public static void updateStdRsmTalentPool(List<Long> stdRsmIds) {
        update(stdRsmIds, "talentpooltime");
    }

    /**
     * 更新标准简历的修改时间。
     */
    public static void updateModifyTime(List<Long> stdRsmIds) {
        update(stdRsmIds, "modifytime");
    }

    private static void update(List<Long> stdRsmIds, String timeField) {
        Date now = new Date();
        // Every record gets the same timestamp, taken once before the loop, and each record is
        // written with its own updateOne call.
        for (DynamicObject stdRsm : STD_RSM_HELPER.loadDynamicObjectArray(stdRsmIds.toArray())) {
            stdRsm.set(timeField, now);
            STD_RSM_HELPER.updateOne(stdRsm);
        }
    }

    /**
     * 与这些标准简历合并为同一人（同一 mid）的其他标准简历。
     */
    public static List<Long> getMergeStdIds(List<Long> stdRsmIds) {
        List<Long> mids = new ArrayList<>();
        for (DynamicObject stdRsm : STD_RSM_HELPER.queryOriginalArray("id,mid", new QFilter[] {new QFilter("id", "in", stdRsmIds)})) {
            // A zero mid means the resume is not merged, so it adds nothing to look up.
            if (stdRsm.getLong("mid") != 0L) {
                mids.add(stdRsm.getLong("mid"));
            }
        }
        List<Long> mergedIds = new ArrayList<>();
        // Siblings are rows sharing a collected mid, minus the input ids: input [10] with mid 5
        // returns every other row whose mid is 5.
        for (DynamicObject stdRsm : STD_RSM_HELPER.queryOriginalArray("id", new QFilter[] {new QFilter("mid", "in", mids),
            new QFilter("id", "not in", stdRsmIds)})) {
            mergedIds.add(stdRsm.getLong("id"));
        }
        return mergedIds;
    }

    /**
     * 按 id 批量取标准简历的这些字段。
     */
    public static DynamicObject[] batchQuerySelectFieldsyById(List<Long> stdRsmIds, String selectFields) {
        // id is always prepended, so passing "fullname,phone" reads "id,fullname,phone".
        return STD_RSM_HELPER.queryOriginalArray("id," + selectFields, new QFilter[] {new QFilter("id", "in", stdRsmIds)});
    }

    /**
     * 标准简历的主候选人 id：已合并到另一份简历时为那一份（mid），否则为它自己。
     */
    public static Long getMasterCandidateId(Long stdRsmId) {
        DynamicObject stdRsm = STD_RSM_HELPER.queryOne(stdRsmId);
        // Falls back to the given id when no record exists or mid is 0: id 10 with mid 5 returns
        // 5, and with mid 0 returns 10.
        return stdRsm == null || stdRsm.getLong("mid") == 0L ? stdRsmId : stdRsm.getLong("mid");
    }

    /**
     * 按 id 批量取标准简历，以 id 为键。
     */
    public static Map<Long, DynamicObject> batchQueryStdRsmToMap(List<Long> stdRsmIds) {
        // Ids with no row are absent from the map, and only id, number, fullname, phone and email
        // are loaded.
        Map<Long, DynamicObject> stdRsms = new HashMap<>(stdRsmIds.size());
        for (DynamicObject stdRsm : STD_RSM_HELPER.queryOriginalArray("id,number,fullname,phone,email",
                new QFilter[] {new QFilter("id", "in", stdRsmIds)})) {
            stdRsms.put(stdRsm.getLong("id"), stdRsm);
        }
        return stdRsms;
    }

    /**
     * 记录标准简历的活化：最近活化时间与活化按钮编号。
     */
    public static void updateStdRsmActivationInfo(String btnNum, List<Long> stdRsmIds) {
        Date now = new Date();
        // Time and button number are written together, with one timestamp for the whole batch.
        for (DynamicObject stdRsm : STD_RSM_HELPER.loadDynamicObjectArray(stdRsmIds.toArray())) {
            stdRsm.set("activatetime", now);
            stdRsm.set("activatebtn", btnNum);
            STD_RSM_HELPER.updateOne(stdRsm);
        }
    }

    /**
     * 按 id 取用户（bos_user）的 id、姓名与邮箱。
     */
    public static DynamicObject[] queryBosUserByQFilter(List<Long> userIds) {
        return new HRBaseServiceHelper("bos_user").queryOriginalArray("id,name,email", new QFilter[] {new QFilter("id", "in", userIds)});
    }
}
