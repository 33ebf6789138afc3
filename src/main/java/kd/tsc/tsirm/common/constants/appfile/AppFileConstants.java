package kd.tsc.tsirm.common.constants.appfile;

/**
 * 应聘档案常量。
 */
public interface AppFileConstants {

    /**
     * 档案状态：流程中
     */
    String APP_FILE_STATUS_IN = "A";

    /**
     * 档案状态：已失效
     */
    String APP_FILE_STATUS_INVALID = "B";
}
