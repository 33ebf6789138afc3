/*
 * Base for one blacklist add or remove on a single resume. Callers run checkDataPermission first
 * and read getDataCheckDesc when it fails. Subclasses supply the captions, the status rule and the
 * operation itself, and can use updateStdRsmDataStatus to change the resume's status.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

/**
 * 加入或移出黑名单：一份标准简历的一次操作，可序列化以便在页面的请求之间保留。
 */
public abstract class AbstractOperateBlacklist implements Serializable {

    private static final long serialVersionUID = 1L;

    protected static final String PROJECT = "tsc-tsirm-business";

    protected final Long stdRsmId;

    /**
     * Null after a passing check, otherwise the message from the last failed check.
     */
    private String dataCheckDesc;

    protected AbstractOperateBlacklist(Long stdRsmId) {
        this.stdRsmId = stdRsmId;
    }

    /**
     * 操作原因字段的标题。
     */
    public abstract String getOperateReasonFieldCaption();

    /**
     * 操作成功的提示。
     */
    public abstract String getOperateSuccessDesc();

    /**
     * 执行操作，操作原因记在黑名单记录上。
     */
    public abstract OperationResult operateBlacklist(String operateReason);

    /**
     * 简历处于可执行此操作的数据状态时为空，否则为提示。
     */
    protected abstract String checkDataStatus(String dataStatus);

    /**
     * 数据校验：简历存在、未删除且处于可执行此操作的状态；不通过时的提示由 getDataCheckDesc 取得。
     */
    public boolean checkDataPermission() {
        DynamicObject stdRsm = StdRsmServiceHelper.getStdRsmDy(stdRsmId);
        // A missing or deleted resume fails before the subclass status rule is consulted.
        if (stdRsm == null || ResumeHisDataStatusEnum.DELETED.getStatus().equals(stdRsm.getString("datastatus"))) {
            dataCheckDesc = ResManager.loadKDString("该候选人已被删除。", "AbstractOperateBlacklist_0", PROJECT);
        } else {
            dataCheckDesc = checkDataStatus(stdRsm.getString("datastatus"));
        }
        return dataCheckDesc == null;
    }

    /**
     * 数据校验不通过的提示。
     */
    public String getDataCheckDesc() {
        return dataCheckDesc;
    }

    /**
     * 改标准简历的数据状态。
     */
    protected void updateStdRsmDataStatus(String dataStatus) {
        DynamicObject stdRsm = StdRsmServiceHelper.getStdRsmDy(stdRsmId);
        // Reloads the resume on each call and saves it with only the new status set.
        stdRsm.set("datastatus", dataStatus);
        new kd.hr.hbp.business.servicehelper.HRBaseServiceHelper("tsirm_stdrsm").updateOne(stdRsm);
    }
}
