/*
 * Maps the user-to-advert relation type to its stored code; only the favourite relation, "1", is
 * defined.
 */
package kd.tsc.tsirm.common.enums.pc;

/**
 * 用户与招聘广告的关系类型（tsirm_useradvertrel 的 type）。
 */
public enum UserAdvertRelTypeEnum {

    /**
     * 收藏
     */
    COLLECTION("1");

    private final String type;

    UserAdvertRelTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
