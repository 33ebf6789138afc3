/*
 * Prompt types a licence check can report; each constant carries its own name as a string value,
 * read with getValue.
 */
package kd.tsc.tsirm.business.license;

/**
 * 许可校验结果的提示类型。
 */
public enum VerifyCertTypeEnum {

    /**
     * 警告：仅提示，不限制功能
     */
    WARNING("WARNING"),

    /**
     * 超出：许可占用超出购买数量，仅提示，不限制功能
     */
    EXCEED("EXCEED"),

    /**
     * 禁止：许可不可用，限制功能使用
     */
    FORBIDDEN("FORBIDDEN");

    private final String value;

    VerifyCertTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
