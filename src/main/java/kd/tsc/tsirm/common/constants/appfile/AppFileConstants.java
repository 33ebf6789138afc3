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

    /**
     * 档案状态：待入职
     */
    String APP_FILE_STATUS_TBEMP = "C";

    /**
     * 档案状态：已入职
     */
    String APP_FILE_STATUS_EMPED = "D";

    /**
     * 档案状态：终止入职
     */
    String APP_FILE_STATUS_ENDEMP = "E";

    /**
     * 档案状态：已淘汰
     */
    String APP_FILE_STATUS_OUT = "F";

    /**
     * 档案状态：已过期
     */
    String APP_FILE_STATUS_EXPIRED = "G";
}
