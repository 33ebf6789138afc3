// Stand-in for the platform's collection helper: whether a collection holds nothing.
package kd.bos.util;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
