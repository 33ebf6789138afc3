/*
 * Builds a summary of a resume's latest application from its newest application file and that
 * file's position. The map stays empty when the resume has no application files, and rectjober is
 * added only when the position's principal field holds a list.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 疑似标准简历的比对信息。
 */
public class StdRsmSmlServiceHelper {

    /**
     * 最近一次应聘：rectjobdate 应聘日期、rectjob 应聘职位、rectjober 职位的招聘负责人；没有应聘时为空。
     */
    public static Map<String, String> getRectApplyData(Long stdRsmId) {
        Map<String, String> rectData = new HashMap<>(4);
        DynamicObject[] appFiles = new HRBaseServiceHelper("tsirm_appfilemdl").queryOriginalArray("id,createtime,position,position.name",
                new QFilter[] {new QFilter("stdrsm", "=", stdRsmId)}, "createtime desc");
        if (appFiles.length == 0) {
            return rectData;
        }
        // The query sorts by createtime descending, so index 0 is the latest application.
        DynamicObject appFile = appFiles[0];
        rectData.put("rectjobdate", HRDateTimeUtils.format(appFile.getDate("createtime"), "yyyy-MM-dd"));
        rectData.put("rectjob", appFile.getString("position.name"));
        DynamicObject position = new HRBaseServiceHelper("tsirm_position").queryOne(appFile.getLong("position"));
        Object principals = position == null ? null : position.get("manageinfo.posprin");
        if (principals instanceof List) {
            // List items that are DynamicObjects contribute their name and other items their
            // string form, joined with 、; for example, principals A and B give A、B.
            rectData.put("rectjober", ((List<?>) principals).stream()
                    .map(p -> p instanceof DynamicObject ? ((DynamicObject) p).getString("name") : String.valueOf(p))
                    .collect(Collectors.joining("、")));
        }
        return rectData;
    }
}
