// Stand-in for the platform's array helper.
package kd.bos.dataentity.utils;

public class ArrayUtils {

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
