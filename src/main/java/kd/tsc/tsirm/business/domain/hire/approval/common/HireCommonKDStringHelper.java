/*
 * Supplies the localized message for a batch operation over the row limit, with the limit as its
 * only argument, e.g. 50 gives 一次最多只能操作50条数据。
 */
package kd.tsc.tsirm.business.domain.hire.approval.common;

import kd.bos.dataentity.resource.ResManager;

/**
 * 录用审批的公共提示文本。
 */
public class HireCommonKDStringHelper {

    /**
     * 一次操作所选行数超过上限时的提示。
     */
    public static String getRowLimit(int limit) {
        return ResManager.loadKDString("一次最多只能操作%s条数据。", "HireCommonKDStringHelper_0", "tsc-tsirm-business", limit);
    }
}
