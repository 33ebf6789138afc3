package kd.tsc.tsirm.business.domain.appfile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
}
