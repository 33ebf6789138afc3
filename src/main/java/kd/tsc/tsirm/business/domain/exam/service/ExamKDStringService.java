/*
 * Supplies the localized prompt texts for exam records through ResManager, each under its own
 * resource key in the tsc-tsirm-business project.
 */
package kd.tsc.tsirm.business.domain.exam.service;

import kd.bos.dataentity.resource.ResManager;

/**
 * 笔试记录相关的提示文本。
 */
public class ExamKDStringService {

    /**
     * Resource project shared by every text below; the keys run from ExamKDStringService_0 to
     * ExamKDStringService_5.
     */
    private static final String PROJECT = "tsc-tsirm-business";

    public static String getDeleteConfirmMsg() {
        return ResManager.loadKDString("确定要删除该笔试记录吗？", "ExamKDStringService_0", PROJECT);
    }

    public static String getDeleteSuccessMsg() {
        return ResManager.loadKDString("删除成功。", "ExamKDStringService_1", PROJECT);
    }

    public static String getDeleteFailMsg() {
        return ResManager.loadKDString("删除失败。", "ExamKDStringService_2", PROJECT);
    }

    public static String getSaveSuccessMsg() {
        return ResManager.loadKDString("保存成功。", "ExamKDStringService_3", PROJECT);
    }

    public static String getEditSuccessMsg() {
        return ResManager.loadKDString("修改成功。", "ExamKDStringService_4", PROJECT);
    }

    /**
     * Returned without trailing punctuation, unlike the other messages.
     */
    public static String getPleaseInputMsg() {
        return ResManager.loadKDString("请输入", "ExamKDStringService_5", PROJECT);
    }
}
