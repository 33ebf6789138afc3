/*
 * Each conclusion carries its stored code in the public type field, and checkType tests a raw code
 * against all four.
 */
package kd.tsc.tsirm.common.enums.resumefilter;

/**
 * 筛选结论：1 合适，2 不合适，3 转职位，4 待定。
 */
public enum ResumeFilterConclusionEnum {
    SUIT("1"), UNSUIT("2"), TRANSFER("3"), PENDING("4");

    public final String type;

    ResumeFilterConclusionEnum(String type) {
        this.type = type;
    }

    /** 是否为有效的筛选结论。 */
    public static boolean checkType(String type) {
        // Linear scan: "3" matches TRANSFER, while null or an unknown code such as "5" falls
        // through to false.
        for (ResumeFilterConclusionEnum conclusion : values()) {
            if (conclusion.type.equals(type)) {
                return true;
            }
        }
        return false;
    }
}
