/*
 * Shortens text to a character limit.
 */
package kd.tsc.tsirm.common.util;

/**
 * 通用的文本处理。
 */
public class CommonUtils {

    private CommonUtils() {
    }

    /**
     * 文本截断至 size 个字符；不超过时原样返回。
     */
    public static String subStrBySize(String str, int size) {
        // Counts UTF-16 chars, so "abcdef" with size 4 gives "abcd"; null stays null.
        return str == null || str.length() <= size ? str : str.substring(0, size);
    }
}
