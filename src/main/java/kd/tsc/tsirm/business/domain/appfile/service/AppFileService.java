/*
 * Checks that application files may take part in a process operation. One query first gathers the
 * ids that have a flow lock record. Then each file found is checked for in-process status and for
 * a lock. The result collects one error per failing file, keyed by file id.
 */
package kd.tsc.tsirm.business.domain.appfile.service;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;

/**
 * 应聘档案的校验。
 */
public class AppFileService {

    private static final AppFileService INSTANCE = new AppFileService();

    public static AppFileService getInstance() {
        return INSTANCE;
    }

    /**
     * 校验档案都在流程中且没有被流程锁定（有锁定记录 tsirm_appfileflowlock），每个不符合的档案一条错误。
     */
    public ValidateResult validateAppFileInProcessAndLocked(List<Long> appFileIds) {
        Set<Long> lockedIds = new HashSet<>();
        for (DynamicObject flowLock : new HRBaseServiceHelper("tsirm_appfileflowlock").queryOriginalArray("appfile",
                new QFilter[] {new QFilter("appfile", "in", appFileIds)})) {
            lockedIds.add(flowLock.getLong("appfile"));
        }
        ValidateResult result = new ValidateResult();
        // Ids that queryAppFiles does not return produce no error, so an empty result means no
        // file that was found failed.
        for (DynamicObject appFile : AppFileHelper.queryAppFiles(appFileIds, "id,name,filestatus")) {
            Long appFileId = appFile.getLong("id");
            // The in-process check comes first, so a file that is both out of process and locked
            // gets only the not-in-process error.
            if (!AppFileHelper.isInProcess(appFile.getString("filestatus"))) {
                result.addErrorInfo(new OperateErrorInfo(appFileId, String.format(ResManager.loadKDString("%s不在流程中。",
                        "AppFileService_0", "tsc-tsirm-business"), appFile.getString("name"))));
            } else if (lockedIds.contains(appFileId)) {
                result.addErrorInfo(new OperateErrorInfo(appFileId, String.format(ResManager.loadKDString("%s已被流程锁定。",
                        "AppFileService_1", "tsc-tsirm-business"), appFile.getString("name"))));
            }
        }
        return result;
    }
}
