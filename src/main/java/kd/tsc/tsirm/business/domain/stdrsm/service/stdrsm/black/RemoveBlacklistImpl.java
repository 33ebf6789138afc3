/*
 * Takes one resume off the blacklist. operateBlacklist loads the resume's blacklist row and
 * deletes it through the platform delete operation. Only if the delete succeeds does it set the
 * resume back to the effecting status. checkDataStatus is the reverse of the add case: every
 * status except blacklist gets the refusal text.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.black;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.BlacklistDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.AbstractOperateBlacklist;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

/**
 * 移出黑名单：删除黑名单记录，标准简历的数据状态改回生效中。
 */
public class RemoveBlacklistImpl extends AbstractOperateBlacklist {

    private static final long serialVersionUID = 1L;

    public RemoveBlacklistImpl(Long stdRsmId) {
        super(stdRsmId);
    }

    @Override
    public String getOperateReasonFieldCaption() {
        return ResManager.loadKDString("移出原因", "RemoveBlacklistImpl_0", PROJECT);
    }

    @Override
    public String getOperateSuccessDesc() {
        return ResManager.loadKDString("移出黑名单成功。", "RemoveBlacklistImpl_1", PROJECT);
    }

    @Override
    protected String checkDataStatus(String dataStatus) {
        // A null status also gets the refusal text, because only an exact blacklist status passes.
        return ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(dataStatus)
                ? null : ResManager.loadKDString("该候选人不在黑名单中。", "RemoveBlacklistImpl_2", PROJECT);
    }

    @Override
    public OperationResult operateBlacklist(String operateReason) {
        // A blacklist row must exist for this resume, since its id is read on the next line with
        // no null check.
        DynamicObject blacklist = BlacklistDataHelper.loadSingle(stdRsmId);
        OperationResult result = OperationServiceHelper.executeOperate("delete", "tsirm_blacklist",
                new Object[] {blacklist.getLong("id")}, OperateOption.create());
        // A failed delete leaves the resume's status unchanged.
        if (result.isSuccess()) {
            updateStdRsmDataStatus(ResumeHisDataStatusEnum.EFFECTING.getStatus());
        }
        return result;
    }
}
