/*
 * Gives the resume page the application file's header service and records a resume-update
 * operation on one application file.
 */
package kd.tsc.tsirm.business.domain.rsm.common.mservice;

import kd.tsc.tsirm.business.domain.appfile.form.AppFileHeaderService;
import kd.tsc.tsrbd.business.domain.headtemplate.HeaderService;

/**
 * 简历页面使用的应聘档案服务。
 */
public class AppFileMService {

    /**
     * 应聘档案页面的头部服务。
     */
    public static HeaderService getAppFileHeaderService(String pageType) {
        // Each call returns a new AppFileHeaderService, whatever pageType is passed.
        return new AppFileHeaderService();
    }

    /**
     * 应聘档案记一条“更新简历”的操作记录。
     */
    public static void addRsmUpdateOpRecord(long appFileId) {
        // Sends the record for a one-element list holding this file, under the role name from
        // AppFileResManagerHelper.getRecRoleName, with null as the last argument.
        kd.tsc.tsirm.business.domain.appfile.service.AppFileOpRecordService.getInstance().sendOpRecord(
            kd.tsc.tsirm.business.domain.appfile.AppFileResManagerHelper.getRecRoleName(), kd.tsc.tsrbs.common.enums.OpDefEnum.TSIRM_UPDATE_RSM,
            java.util.Collections.singletonList(appFileId), null);
    }
}
