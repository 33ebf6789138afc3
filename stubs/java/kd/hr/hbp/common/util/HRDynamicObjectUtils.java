// Stand-in for the HR base platform's data row helper: copies one row's values onto another.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HRDynamicObjectUtils {

    /** Copies every value of the source row onto the target row (entries as the source holds them). */
    public static void copy(DynamicObject source, DynamicObject target) {
        source.values().forEach(target::set);
    }

    /** Copies the source row's values onto the target row but those of the keys left out. */
    public static void copy(DynamicObject source, DynamicObject target, java.util.Set<String> leftOut) {
        source.values().forEach((key, value) -> {
            if (!leftOut.contains(key)) {
                target.set(key, value);
            }
        });
    }
}
