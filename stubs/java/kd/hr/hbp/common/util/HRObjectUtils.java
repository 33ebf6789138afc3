// Stand-in for the HR base platform's object helper.
package kd.hr.hbp.common.util;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

public class HRObjectUtils {

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /** Null, an empty text, collection, map or array. */
    public static boolean isEmpty(Object o) {
        return o == null || o instanceof CharSequence && ((CharSequence) o).length() == 0
                || o instanceof Collection && ((Collection<?>) o).isEmpty() || o instanceof Map && ((Map<?, ?>) o).isEmpty()
                || o instanceof Object[] && ((Object[]) o).length == 0;
    }
}
