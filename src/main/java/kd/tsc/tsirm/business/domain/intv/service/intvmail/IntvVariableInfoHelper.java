/*
 * Normalizes message template variable values and puts the position-based variable into a variable
 * map.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvmail;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 面试消息模板变量：变量值的整理，及取自职位的变量。
 */
public class IntvVariableInfoHelper {

    private IntvVariableInfoHelper() {
    }

    /**
     * 变量值，空时为空串。
     */
    public static String handel(String value) {
        return value == null ? "" : value;
    }

    /**
     * 职位的变量：职位名称（positionname）。
     */
    public static void setVariableInfoByPosition(Map<String, Object> variables, DynamicObject position) {
        // A null position still writes positionname as an empty string, so the key is always
        // present after this call.
        variables.put("positionname", position == null ? "" : handel(position.getString("name")));
    }
}
