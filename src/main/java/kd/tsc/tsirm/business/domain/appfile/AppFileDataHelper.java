/*
 * Reads applicant archives (tsirm_appfilemdl), their resume-filter tasks (tsirm_resumefilter) and
 * position owners through HRBaseServiceHelper. updateAppFileFilterFeedBackData is the only method
 * here that writes: for each archive it counts the open filter tasks and stores the result on the
 * archive. The map-returning methods key rows by id, so ids that match no record are simply absent
 * from the result.
 */
package kd.tsc.tsirm.business.domain.appfile;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 应聘档案数据的查询。
 */
public class AppFileDataHelper {

    private static final String APP_FILE = "tsirm_appfilemdl";

    /**
     * 按 id 取应聘档案，没有时为 null。
     */
    public static DynamicObject queryAppFileById(Long appFileId) {
        return new HRBaseServiceHelper(APP_FILE).queryOne(appFileId);
    }

    /**
     * 更新档案的筛选状态：其筛选任务都已反馈时为 "1"，否则为 "0"。
     */
    public static void updateAppFileFilterFeedBackData(List<Long> appFileIds) {
        // Each archive id costs one load, one count query and one update. Nothing is batched.
        HRBaseServiceHelper appFileHelper = new HRBaseServiceHelper(APP_FILE);
        for (Long appFileId : appFileIds) {
            DynamicObject appFile = appFileHelper.queryOne(appFileId);
            // A task counts as open when its filterfeedbackstatus is anything but "3". Example:
            // tasks with statuses 3 and 3 give no rows, so the result is "1". Statuses 3 and 2
            // give one row, so the result is "0". An archive with no tasks at all also gets "1".
            boolean allDone = new HRBaseServiceHelper("tsirm_resumefilter").queryOriginalArray("id", new QFilter[] {
                new QFilter("appfile", "=", appFileId), new QFilter("filterfeedbackstatus", "!=", "3")}).length == 0;
            appFile.set("filterstatus", allDone ? "1" : "0");
            appFileHelper.updateOne(appFile);
        }
    }

    /**
     * 应聘档案是否有简历筛选任务。
     */
    public static boolean isExistFilterTaskByAppFileId(Long appFileId) {
        return new HRBaseServiceHelper("tsirm_resumefilter")
                .queryOriginalArray("id", new QFilter[] {new QFilter("appfile", "=", appFileId)}).length > 0;
    }

    /**
     * 应聘档案的 id、候选人姓名和头像（appres.photo），按档案 id 取。
     */
    public static Map<Long, DynamicObject> getAppFileNameAndPhotoMap(List<Long> appFileIds) {
        // Sized to the input. Duplicate ids collapse into one entry.
        Map<Long, DynamicObject> appFileMap = new HashMap<>(appFileIds.size());
        for (DynamicObject appFile : new HRBaseServiceHelper(APP_FILE).queryOriginalArray("id,name,appres.photo",
                new QFilter[] {new QFilter("id", "in", appFileIds)})) {
            appFileMap.put(appFile.getLong("id"), appFile);
        }
        return appFileMap;
    }

    /**
     * 应聘档案，连同其应聘简历（appres）和职位（position）。
     */
    public static DynamicObject[] queryAppFileNameAndPhoto(List<Long> appFileIds) {
        return new HRBaseServiceHelper(APP_FILE).query("id,name,appres,position", new QFilter[] {new QFilter("id", "in", appFileIds)});
    }

    /**
     * 职位负责人的姓名（以逗号分隔），按职位 id 取。
     */
    public static Map<Long, String> queryPosPrinByAppFileId(List<Long> positionIds) {
        Map<Long, String> posPrinMap = new HashMap<>(positionIds.size());
        for (DynamicObject position : new HRBaseServiceHelper("tsirm_position").queryOriginalArray("id,manageinfo.posprin.name",
                new QFilter[] {new QFilter("id", "in", positionIds)})) {
            // The multi-valued owner name arrives as a collection and is joined with commas, so
            // [A, B] becomes "A,B" and an empty collection becomes "".
            Collection<?> names = (Collection<?>) position.get("manageinfo.posprin.name");
            // Keys are position ids, exactly as passed in.
            posPrinMap.put(position.getLong("id"), names.stream().map(String::valueOf).collect(Collectors.joining(",")));
        }
        return posPrinMap;
    }
}
