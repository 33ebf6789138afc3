/*
 * Lists the eight per-channel field names; getFieldsByChannel turns them into a String array in
 * declaration order, from startdate to rewardpoint.
 */
package kd.tsc.tsirm.common.enums.advert;

import java.util.Arrays;

/**
 * 渠道广告页面上按渠道填写的字段：发布时按渠道写入发布分录（字段名加 "et"），审批单按渠道保存其快照。
 */
public enum ChannelFieldEnum {

    /**
     * 招聘开始日期
     */
    STARTDATE("startdate"),

    /**
     * 招聘结束日期
     */
    ENDDATE("enddate"),

    /**
     * 招聘部门
     */
    ADMINORGSDPT("adminorgsdpt"),

    /**
     * 需求组织
     */
    REQORG("reqorg"),

    /**
     * 是否有推荐奖励
     */
    ISREWARD("isreward"),

    /**
     * 奖励金额
     */
    REWARD("reward"),

    /**
     * 奖励币别
     */
    REWARDCURRENCY("rewardcurrency"),

    /**
     * 奖励积分
     */
    REWARDPOINT("rewardpoint");

    private final String field;

    ChannelFieldEnum(String field) {
        this.field = field;
    }

    /**
     * 渠道页面的字段；各渠道的页面字段相同。
     */
    public static String[] getFieldsByChannel(Long channelId) {
        // Builds a new array on each call, and the contents are the same for any channelId.
        return Arrays.stream(values()).map(value -> value.field).toArray(String[]::new);
    }
}
