/*
 * Builds the HTML interview-schedule table used when previewing an interview mail for one
 * candidate.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvmail;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.SecurityUtils;

/**
 * 面试邮件的公共内容：预览用的面试安排表。
 */
public class IntvMailCommonHelper {

    private IntvMailCommonHelper() {
    }

    /**
     * 一名候选人的面试安排表（HTML）：候选人、应聘职位、面试时间、面试方式、面试地点，值取自模板变量 mailMap。
     */
    public static String assemblyOneInterviewerTable4Preview(DynamicObject appFile, Map<String, Object> mailMap) {
        // Each pair is a localized header and its value. The candidate name comes from appFile and
        // the rest from mailMap keys. A null appFile or a missing key gives an empty cell.
        String[][] cells = {
            {ResManager.loadKDString("候选人", "IntvMailCommonHelper_0", "tsc-tsirm-business"), appFile == null ? "" : appFile.getString("name")},
            {ResManager.loadKDString("应聘职位", "IntvMailCommonHelper_1", "tsc-tsirm-business"), value(mailMap, "positionname")},
            {ResManager.loadKDString("面试时间", "IntvMailCommonHelper_2", "tsc-tsirm-business"), value(mailMap, "interviewtime")},
            {ResManager.loadKDString("面试方式", "IntvMailCommonHelper_3", "tsc-tsirm-business"), value(mailMap, "interviewmethod")},
            {ResManager.loadKDString("面试地点", "IntvMailCommonHelper_4", "tsc-tsirm-business"), value(mailMap, "interviewlocation")}};
        StringBuilder head = new StringBuilder("<tr>");
        StringBuilder row = new StringBuilder("<tr>");
        // The header row and value row are built in the same pass, so the columns stay aligned.
        // Only the values are HTML-encoded; the headers are fixed localized labels.
        for (String[] cell : cells) {
            head.append("<th>").append(cell[0]).append("</th>");
            row.append("<td>").append(SecurityUtils.htmlEncode(cell[1])).append("</td>");
        }
        return "<table>" + head.append("</tr>") + row.append("</tr>") + "</table>";
    }

    private static String value(Map<String, Object> mailMap, String key) {
        Object value = mailMap.get(key);
        // Non-string values go through String.valueOf. A null or absent key yields an empty string
        // rather than the text "null".
        return value == null ? "" : String.valueOf(value);
    }
}
