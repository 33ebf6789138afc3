package kd.tsc.tsirm.business.domain.position.service.enums;

/**
 * 职位画像的操作。
 */
public enum PosPortraitOperateEnum {

    /**
     * 保存职位（职位画像须已保存）
     */
    SAVE,

    /**
     * 点击职位画像按钮：按职位信息生成画像
     */
    POS_PORTRAIT_BTN
}
