/*
 * Masks phone numbers, email local parts and names with asterisks while keeping a few leading or
 * trailing characters. Null or too-short input is returned unchanged.
 */
package kd.tsc.tsirm.common.util.talentpool;

/**
 * 人才信息脱敏：无查看权限时隐去手机号、邮箱与姓名的部分字符。
 */
public class TalentPoolDeseUtil {

    /**
     * 手机号保留前三位与后四位，中间以 * 代替。
     */
    public static String replacePhoneX(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        // For example, an 11-character number keeps its first 3 characters, adds 11 - 7 = 4 stars
        // and keeps its last 4 characters. A 7-character value gets no stars at all.
        return phone.substring(0, 3) + "*".repeat(phone.length() - 7) + phone.substring(phone.length() - 4);
    }

    /**
     * 邮箱 @ 前只保留首字符，其余以 * 代替。
     */
    public static String replaceEmailX(String email) {
        int at = email == null ? -1 : email.indexOf('@');
        if (at < 1) {
            return email;
        }
        return email.charAt(0) + "*".repeat(at - 1) + email.substring(at);
    }

    /**
     * 姓名只保留首字符，其余以 * 代替。
     */
    public static String replacePartName(String name) {
        if (name == null || name.length() < 2) {
            return name;
        }
        // A 3-character name such as abc becomes a**.
        return name.charAt(0) + "*".repeat(name.length() - 1);
    }
}
