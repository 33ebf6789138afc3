/*
 * Maps each page type that hosts the resume header to a one-character code, "1" to "4", read
 * through getType.
 */
package kd.tsc.tsirm.common.enums;

/**
 * 简历头部页面（tsirm_head_template）所在的页面类型。
 */
public enum MainPageTypeEnum {

    /**
     * 应聘档案
     */
    APP_FILE("1"),

    /**
     * 标准简历
     */
    STD_RSM("2"),

    /**
     * 简历预览
     */
    PREVIEW_RSM("3"),

    /**
     * 待分配简历
     */
    UN_ALLOCATE("4");

    private final String type;

    MainPageTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
