/*
 * Wraps a map from application file id to failure reasons; getFailAppFileId returns a new list of
 * the map's keys, while getFailReason hands back the stored map itself.
 */
package kd.tsc.tsirm.common.dto.hire;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 发起录用审批前对候选人的校验结果：未通过的应聘档案 id 及其原因。
 */
public class HireVerifyResult {

    private final Map<Long, List<String>> failReason;

    public HireVerifyResult(Map<Long, List<String>> failReason) {
        this.failReason = failReason;
    }

    /**
     * 未通过校验的应聘档案 id。
     */
    public List<Long> getFailAppFileId() {
        // A fresh ArrayList on each call, so changing it leaves the map untouched; its order
        // follows the map's key iteration.
        return new ArrayList<>(failReason.keySet());
    }

    /**
     * 应聘档案 id 到其未通过的原因。
     */
    public Map<Long, List<String>> getFailReason() {
        return failReason;
    }
}
