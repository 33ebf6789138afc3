/*
 * Formats counts for display, capping them at a given maximum.
 */
package kd.tsc.tsirm.common.format;

/**
 * 数字显示格式。
 */
public class Numformat {

    /**
     * 超过上限的数显示为“上限+”，如 99+；空值为 0。
     */
    public static String excessNumShowAdd(Integer num, int max) {
        // With max 99, 120 gives "99+", 99 gives "99", and null gives "0".
        int value = num == null ? 0 : num;
        return value > max ? max + "+" : String.valueOf(value);
    }
}
