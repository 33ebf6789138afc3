/*
 * After the operation's transaction ends, rebuilds the resume from the chosen version when both
 * the vid and stdrsm options are set.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;

/**
 * 简历版本历史页面的“生成版本”操作（donothing）：引用选中的版本（操作参数 vid、stdrsm）生成最新版本。
 */
public class StdRsmVersionOpPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        String vid = getOption().getVariableValue("vid");
        String stdRsmId = getOption().getVariableValue("stdrsm");
        // The string null is rejected as well, because Long.parseLong would fail on it.
        if (vid != null && stdRsmId != null && !"null".equals(vid)) {
            StdRsmVersionService.newVersionFrom(Long.parseLong(stdRsmId), Long.parseLong(vid));
        }
    }
}
