/*
 * Puts one resume on the blacklist. operateBlacklist saves a new blacklist row with a manual
 * source. Only when that save succeeds does it move the resume's data status to the blacklist
 * status. The caption, the success text and checkDataStatus supply the texts and the status test
 * for the inherited flow, and stdRsmId and PROJECT come from AbstractOperateBlacklist.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.black;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.AbstractOperateBlacklist;
import kd.tsc.tsrbd.common.enums.BlackListSourceEnum;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

/**
 * 加入黑名单：新增黑名单记录（手动加入），标准简历的数据状态改为黑名单。
 */
public class AddBlacklistImpl extends AbstractOperateBlacklist {

    private static final long serialVersionUID = 1L;

    public AddBlacklistImpl(Long stdRsmId) {
        super(stdRsmId);
    }

    @Override
    public String getOperateReasonFieldCaption() {
        return ResManager.loadKDString("加入原因", "AddBlacklistImpl_0", PROJECT);
    }

    @Override
    public String getOperateSuccessDesc() {
        return ResManager.loadKDString("加入黑名单成功。", "AddBlacklistImpl_1", PROJECT);
    }

    @Override
    protected String checkDataStatus(String dataStatus) {
        // Returns the refusal text only when the status equals the blacklist status; any other
        // value, null included, gives null.
        return ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(dataStatus)
                ? ResManager.loadKDString("该候选人已在黑名单中。", "AddBlacklistImpl_2", PROJECT) : null;
    }

    @Override
    public OperationResult operateBlacklist(String operateReason) {
        DynamicObject blacklist = new HRBaseServiceHelper("tsirm_blacklist").generateEmptyDynamicObject();
        // One timestamp is shared so that createtime and modifytime are identical.
        Date now = new Date();
        blacklist.set("stdrsm", stdRsmId);
        blacklist.set("blareason", operateReason);
        blacklist.set("addsource", BlackListSourceEnum.MANUAL.getSource());
        blacklist.set("creator", RequestContext.get().getCurrUserId());
        blacklist.set("createtime", now);
        blacklist.set("modifier", RequestContext.get().getCurrUserId());
        blacklist.set("modifytime", now);
        // The row goes through the platform's save operation on tsirm_blacklist, not a direct
        // write, so the result carries that operation's success and error details.
        OperationResult result = OperationServiceHelper.executeOperate("save", "tsirm_blacklist", new DynamicObject[] {blacklist},
                OperateOption.create());
        // The status changes only after a successful save; a failed save leaves the resume's
        // status as it was, and the result still goes back to the caller.
        if (result.isSuccess()) {
            updateStdRsmDataStatus(ResumeHisDataStatusEnum.BLACK_LIST.getStatus());
        }
        return result;
    }
}
