package kd.tsc.tsirm.business.domain.rsm.service;

import kd.bos.dataentity.resource.ResManager;

/**
 * 简历解析相关的展示处理。
 */
public class ResumeAnalysisHelper {

    /**
     * 工作年限（月数）的展示文本，如“3年2个月”；不足一个月时为空串。
     */
    public static String getWorkYearShow(int workMonths) {
        StringBuilder show = new StringBuilder();
        if (workMonths / 12 > 0) {
            show.append(ResManager.loadKDString("%s年", "ResumeAnalysisHelper_0", "tsc-tsirm-business", workMonths / 12));
        }
        if (workMonths % 12 > 0) {
            show.append(ResManager.loadKDString("%s个月", "ResumeAnalysisHelper_1", "tsc-tsirm-business", workMonths % 12));
        }
        return show.toString();
    }
}
