/*
 * Compares each bill in memory with its stored copy on four reference fields. For each bill with
 * changes, one localized sentence per changed field is built, joined with a Chinese comma and
 * keyed by the bill's id. The map has the shape that approvalOpRecord expects for its supplement.
 */
package kd.tsc.tsirm.business.domain.hire.approval;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 录用审批单关键字段（岗位、标准岗位、职位、组织）的变更说明，写在操作记录中。
 */
public class HireHandleKeyFieldChangeService {

    private static final String PROJECT = "tsc-tsirm-business";

    /**
     * 与已保存的单据相比，各单据关键字段的变更说明（单据 id 到说明）；都没有变更（或都是新单据）时为 null。
     */
    public static Map<Long, String> approvalHandleKeyFieldChange(DynamicObject[] approvals) {
        // LinkedHashMap fixes the order of the parts in the text: position, standard position,
        // job, org.
        Map<String, String> keyFields = new LinkedHashMap<>();
        keyFields.put("position", ResManager.loadKDString("岗位", "HireHandleKeyFieldChangeService_0", PROJECT));
        keyFields.put("stposition", ResManager.loadKDString("标准岗位", "HireHandleKeyFieldChangeService_1", PROJECT));
        keyFields.put("job", ResManager.loadKDString("职位", "HireHandleKeyFieldChangeService_2", PROJECT));
        keyFields.put("org", ResManager.loadKDString("组织", "HireHandleKeyFieldChangeService_3", PROJECT));
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_hireapprovalsg");
        Map<Long, String> changes = new HashMap<>();
        for (DynamicObject approval : approvals) {
            // One query per bill; a bill with no stored row is skipped, so new bills never produce
            // a description.
            DynamicObject saved = helper.queryOne(approval.getLong("id"));
            if (saved == null) {
                continue;
            }
            StringBuilder text = new StringBuilder();
            keyFields.forEach((field, caption) -> {
                // Fields are compared through getString on both sides; only differing fields are
                // described, using the referenced names.
                if (!Objects.equals(approval.getString(field), saved.getString(field))) {
                    // Position A to B and org X to Y give 岗位由“A”变更为“B”，组织由“X”变更为“Y”.
                    text.append(text.length() > 0 ? "，" : "").append(ResManager.loadKDString("%1$s由“%2$s”变更为“%3$s”",
                            "HireHandleKeyFieldChangeService_4", PROJECT, caption, name(saved, field), name(approval, field)));
                }
            });
            if (text.length() > 0) {
                changes.put(approval.getLong("id"), text.toString());
            }
        }
        // Null rather than an empty map when nothing changed, so callers must check for null.
        return changes.isEmpty() ? null : changes;
    }

    private static String name(DynamicObject approval, String field) {
        DynamicObject value = approval.getDynamicObject(field);
        // A cleared reference shows as an empty name, e.g. 职位由“”变更为“C”.
        return value == null ? "" : value.getString("name");
    }
}
