package kd.tsc.tsirm.business.domain.position.service;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 招聘职位的职位体系（职等、职级）处理。
 */
public class PositionJobHelper {

    /**
     * 补全职等、职级范围：只填了最低或最高一端时，另一端取同一值。
     */
    public static void jobSetGradeLevelHandle(DynamicObject position) {
        fillRange(position, "lowjobgrade", "highjobgrade");
        fillRange(position, "lowjoblevel", "highjoblevel");
    }

    private static void fillRange(DynamicObject position, String lowField, String highField) {
        Object low = position.get(lowField);
        Object high = position.get(highField);
        if (low == null && high != null) {
            position.set(lowField, high);
        } else if (high == null && low != null) {
            position.set(highField, low);
        }
    }
}
