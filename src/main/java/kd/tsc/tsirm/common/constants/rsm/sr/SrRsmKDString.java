/*
 * Supplies the resume-related prompt texts. Each method loads the localized text under its own
 * resource key in this project on every call, so the result is never cached here. Texts with %s
 * placeholders are format strings that the caller fills in order. Keys run from SrRsmKDString_0 to
 * SrRsmKDString_36, with 36 used by yes().
 */
package kd.tsc.tsirm.common.constants.rsm.sr;

import kd.bos.dataentity.resource.ResManager;

/**
 * 简历相关的提示文本。
 */
public class SrRsmKDString {

    /**
     * Project name passed with every resource key; changing it would send every lookup to another
     * resource set.
     */
    private static final String PROJECT = "tsc-tsirm-common";

    /**
     * 新增候选人成功。
     */
    public static String addNewSuccess() {
        // Used when adding succeeds normally; addNewSuccessBlackList below is the variant for a
        // candidate found in the blacklist.
        return ResManager.loadKDString("新增候选人成功。", "SrRsmKDString_0", PROJECT);
    }

    /**
     * 新增候选人成功，候选人在黑名单中。
     */
    public static String addNewSuccessBlackList() {
        return ResManager.loadKDString("新增候选人成功，该候选人在黑名单中。", "SrRsmKDString_1", PROJECT);
    }

    /**
     * 添加结果统计，依次填入总数、成功数、失败数。
     */
    public static String addSuccessFailSta() {
        // Three %s placeholders, filled in the order total, success, failure; for example,
        // formatting with 10, 8, 2 reports 10 resumes, 8 succeeded, 2 failed.
        return ResManager.loadKDString("共%s份简历，成功%s份，失败%s份。", "SrRsmKDString_2", PROJECT);
    }

    /**
     * 存入人才库。
     */
    public static String addToTalentPool() {
        return ResManager.loadKDString("存入人才库", "SrRsmKDString_3", PROJECT);
    }

    /**
     * 候选人。
     */
    public static String candidate() {
        return ResManager.loadKDString("候选人", "SrRsmKDString_4", PROJECT);
    }

    /**
     * 确认提交。
     */
    public static String confirmSubmit() {
        return ResManager.loadKDString("确定提交简历吗？", "SrRsmKDString_5", PROJECT);
    }

    /**
     * 覆盖原有简历的确认。
     */
    public static String coverOldRsmTips() {
        return ResManager.loadKDString("确定用新简历覆盖原有简历吗？", "SrRsmKDString_6", PROJECT);
    }

    /**
     * 删除成功。
     */
    public static String deleteSuccess() {
        return ResManager.loadKDString("删除成功。", "SrRsmKDString_7", PROJECT);
    }

    /**
     * 教育经历。
     */
    public static String eduExp() {
        return ResManager.loadKDString("教育经历", "SrRsmKDString_8", PROJECT);
    }

    /**
     * 邮箱格式错误。
     */
    public static String emailError() {
        return ResManager.loadKDString("邮箱格式不正确。", "SrRsmKDString_9", PROJECT);
    }

    /**
     * 邮箱长度超限。
     */
    public static String emailLengthError() {
        return ResManager.loadKDString("邮箱长度超出限制。", "SrRsmKDString_10", PROJECT);
    }

    /**
     * 文件名过长。
     */
    public static String fileNameTooLength() {
        return ResManager.loadKDString("文件名过长。", "SrRsmKDString_11", PROJECT);
    }

    /**
     * 语言能力。
     */
    public static String langAblExp() {
        return ResManager.loadKDString("语言能力", "SrRsmKDString_12", PROJECT);
    }

    /**
     * 姓名为空。
     */
    public static String nameNull() {
        return ResManager.loadKDString("姓名为空。", "SrRsmKDString_13", PROJECT);
    }

    /**
     * 需要选择应聘职位。
     */
    public static String needPosition() {
        return ResManager.loadKDString("请选择应聘职位。", "SrRsmKDString_14", PROJECT);
    }

    /**
     * 否。
     */
    public static String no() {
        return ResManager.loadKDString("否", "SrRsmKDString_15", PROJECT);
    }

    /**
     * Counterpart of no(), but stored under key SrRsmKDString_36 rather than next to key 15.
     */
    public static String yes() {
        return ResManager.loadKDString("是", "SrRsmKDString_36", PROJECT);
    }

    /**
     * 手机号格式错误。
     */
    public static String phoneError() {
        return ResManager.loadKDString("手机号格式不正确。", "SrRsmKDString_16", PROJECT);
    }

    /**
     * 手机号与邮箱至少填一项。
     */
    public static String phoneOrEmailMust() {
        return ResManager.loadKDString("手机号和邮箱至少填写一项。", "SrRsmKDString_17", PROJECT);
    }

    /**
     * 请上传简历。
     */
    public static String pleaseUploadRsm() {
        return ResManager.loadKDString("请上传简历。", "SrRsmKDString_18", PROJECT);
    }

    /**
     * 处理中，请稍候。
     */
    public static String pleaseWait() {
        return ResManager.loadKDString("正在处理，请稍候……", "SrRsmKDString_19", PROJECT);
    }

    /**
     * 预览时删除简历的确认。
     */
    public static String preDelRsmTips() {
        // Same text as rsmDeleteTips but under a different resource key, so the two can be
        // translated separately.
        return ResManager.loadKDString("确定要删除该简历吗？", "SrRsmKDString_20", PROJECT);
    }

    /**
     * 项目经历。
     */
    public static String prjExp() {
        return ResManager.loadKDString("项目经历", "SrRsmKDString_21", PROJECT);
    }

    /**
     * 重新解析。
     */
    public static String reAnalysis() {
        return ResManager.loadKDString("重新解析", "SrRsmKDString_22", PROJECT);
    }

    /**
     * 关闭简历上传页的确认。
     */
    public static String rsmCloseTips() {
        return ResManager.loadKDString("关闭后解析的简历将不会保存，确定关闭吗？", "SrRsmKDString_23", PROJECT);
    }

    /**
     * 删除上传简历的确认。
     */
    public static String rsmDeleteTips() {
        // Shares its text with preDelRsmTips but keeps its own key.
        return ResManager.loadKDString("确定要删除该简历吗？", "SrRsmKDString_24", PROJECT);
    }

    /**
     * 简历份数上限，填入上限数。
     */
    public static String rsmMost20() {
        // One %s for the upper limit. The number in the method name is not used; the limit comes
        // from whatever value the caller formats in.
        return ResManager.loadKDString("一次最多上传%s份简历。", "SrRsmKDString_25", PROJECT);
    }

    /**
     * 预览简历。
     */
    public static String rsmPreview() {
        return ResManager.loadKDString("预览简历", "SrRsmKDString_26", PROJECT);
    }

    /**
     * 保存成功。
     */
    public static String saveSuccess() {
        return ResManager.loadKDString("保存成功。", "SrRsmKDString_27", PROJECT);
    }

    /**
     * 开始日期须早于结束日期。
     */
    public static String startMustThanEndDate() {
        return ResManager.loadKDString("开始日期不能晚于结束日期。", "SrRsmKDString_28", PROJECT);
    }

    /**
     * 更新。
     */
    public static String update() {
        return ResManager.loadKDString("更新", "SrRsmKDString_29", PROJECT);
    }

    /**
     * 更新失败。
     */
    public static String updateFail() {
        return ResManager.loadKDString("更新失败。", "SrRsmKDString_30", PROJECT);
    }

    /**
     * 更新成功。
     */
    public static String updateSuccess() {
        return ResManager.loadKDString("更新成功。", "SrRsmKDString_31", PROJECT);
    }

    /**
     * 查看候选人。
     */
    public static String viewCandidate() {
        return ResManager.loadKDString("查看候选人", "SrRsmKDString_32", PROJECT);
    }

    /**
     * 查看历史简历。
     */
    public static String viewHisRsm() {
        return ResManager.loadKDString("查看历史简历", "SrRsmKDString_33", PROJECT);
    }

    /**
     * 工作经历。
     */
    public static String workExp() {
        return ResManager.loadKDString("工作经历", "SrRsmKDString_34", PROJECT);
    }

    /**
     * 工作关系。
     */
    public static String workRelaExp() {
        return ResManager.loadKDString("工作关系", "SrRsmKDString_35", PROJECT);
    }
}
