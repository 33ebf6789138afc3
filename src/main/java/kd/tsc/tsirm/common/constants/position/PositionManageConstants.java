package kd.tsc.tsirm.common.constants.position;

/**
 * 招聘职位管理信息常量。
 */
public interface PositionManageConstants {

    /**
     * 职位密级：私密（需填写授权人）
     */
    Long SECLEVEL_PRIVATE = 1080L;

    /**
     * 密级配置中招聘职位的业务对象编码
     */
    String SECLEVEL_NUMBER = "tsirm_position";
}
