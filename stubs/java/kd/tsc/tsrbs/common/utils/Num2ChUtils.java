// Stand-in for the base-service application's number helper: a whole number in Chinese numerals.
package kd.tsc.tsrbs.common.utils;

public class Num2ChUtils {

    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /** 1 → 一, 10 → 十, 12 → 十二, 23 → 二十三 (up to 99). */
    public static String toCH(int number) {
        if (number < 10) {
            return DIGITS[number];
        }
        int tens = number / 10;
        int ones = number % 10;
        return (tens == 1 ? "" : DIGITS[tens]) + "十" + (ones == 0 ? "" : DIGITS[ones]);
    }
}
