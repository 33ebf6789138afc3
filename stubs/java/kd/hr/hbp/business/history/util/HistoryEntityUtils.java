// Stand-in for the HR base platform's helper of (history) entity rows: a reference field's id.
package kd.hr.hbp.business.history.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HistoryEntityUtils {

    /** The id a reference field of the row holds (as stored, or of the row it reads as), or null where it holds none. */
    public static Long getDynamicObjectFieldId(DynamicObject row, String field) {
        Object value = row.values().containsKey(field) ? row.values().get(field) : row.get(field);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null || "".equals(value) ? null : Long.valueOf(value.toString());
    }
}
