// Stand-in for the base-data application's resume data helper: whether a field's value differs from the stored one.
package kd.tsc.tsrbd.common.utils;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class ResumeDyUtil {

    /**
     * Whether a value was changed: references by their id, multi-valued ones by their ids, dates by time, numbers by value; an
     * empty text and no value are the same.
     */
    public static boolean isValueChanged(Object newValue, Object oldValue) {
        Object a = plain(newValue);
        Object b = plain(oldValue);
        if (a == null || b == null) {
            return a != b;
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) != 0;
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).getTime() != ((Date) b).getTime();
        }
        return !Objects.equals(String.valueOf(a), String.valueOf(b));
    }

    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).stream().map(ResumeDyUtil::plain).map(String::valueOf).sorted().toList().toString();
        }
        return "".equals(value) ? null : value;
    }
}
