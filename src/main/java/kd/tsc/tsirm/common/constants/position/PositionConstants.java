package kd.tsc.tsirm.common.constants.position;

/**
 * 招聘职位常量。
 */
public interface PositionConstants {

    /**
     * 任职类型：全职
     */
    Long HOLD_OFFICE_TYPE_FULL_TIME = 1010L;

    /**
     * 任职类型：兼职
     */
    Long HOLD_OFFICE_TYPE_PART_TIME = 1020L;
}
