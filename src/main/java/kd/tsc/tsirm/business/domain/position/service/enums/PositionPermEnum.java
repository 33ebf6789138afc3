package kd.tsc.tsirm.business.domain.position.service.enums;

/**
 * 职位数据权限的维度。
 */
public enum PositionPermEnum {

    /**
     * 行政组织：职位的行政组织在当前用户有权的组织范围内
     */
    ADMIN_ORG,

    /**
     * 组织：职位的创建组织在当前用户有权的组织范围内
     */
    ORG,

    /**
     * 密级：私密职位只对其授权人与负责人可见
     */
    SEV_LEVEL,

    /**
     * 交付：职位负责人中有当前用户
     */
    DELIVERY
}
