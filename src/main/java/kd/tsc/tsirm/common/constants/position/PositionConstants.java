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

    /**
     * 是否启用招聘需求：启用时新增职位先填招聘计划（招聘需求页签），本应用不启用
     */
    boolean IS_SHOW_RECRUITDEMAND = false;
}
