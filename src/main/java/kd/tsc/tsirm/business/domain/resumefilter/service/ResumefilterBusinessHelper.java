package kd.tsc.tsirm.business.domain.resumefilter.service;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileConstants;

/**
 * 简历筛选相关的档案校验。
 */
public class ResumefilterBusinessHelper {

    /**
     * 按档案状态分开：左边为流程中、可继续操作的档案，右边为其余档案。
     */
    public static Pair<List<Long>, List<Long>> checkFileGetEffectiveList(List<Long> appFileIds) {
        List<Long> effective = new ArrayList<>(appFileIds.size());
        List<Long> invalid = new ArrayList<>();
        for (DynamicObject appFile : AppFileHelper.queryAppFiles(appFileIds, "id,filestatus")) {
            if (AppFileConstants.APP_FILE_STATUS_IN.equals(appFile.getString("filestatus"))) {
                effective.add(appFile.getLong("id"));
            } else {
                invalid.add(appFile.getLong("id"));
            }
        }
        return Pair.of(effective, invalid);
    }
}
