/*
 * Application resume constants: editable personal-info fields, email and file name length limits,
 * fields skipped by the leave-page check, and the map from simple-form field keys to full-form
 * keys.
 */
package kd.tsc.tsirm.common.constants.rsm.sr;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 应聘简历常量。
 */
public class RsmConstants {

    /** 个人信息可编辑字段 */
    public static final String[] KEY_PREINFO_FIELDS = {"fullname", "gender", "birthday", "partwt", "certificatetype",
        "certificatenumber", "rgstprmtrsd", "currentresidence"};

    /** 邮箱最大长度 */
    public static final int MAX_EMAIL_LENGTH = 50;

    /** 文件名最大长度（单字节计） */
    public static final int MAX_FILENAME_LENGTH = 100;

    /** 不做离页检查的字段 */
    public static final List<String> NOT_CHECK_FIELD = List.of("completemodeck", "age", "sage", "propbirthday");

    /** 简易字段 → 完整字段 */
    public static final Map<String, String> SIMPLE_RSM_FIELD = new LinkedHashMap<>();

    static {
        // A LinkedHashMap, so iteration follows the insertion order below. The map is public and
        // can be changed by any caller.
        SIMPLE_RSM_FIELD.put("sfullname", "fullname");
        SIMPLE_RSM_FIELD.put("sgender", "gender");
        SIMPLE_RSM_FIELD.put("sphone", "phone");
        SIMPLE_RSM_FIELD.put("semail", "email");
        SIMPLE_RSM_FIELD.put("sbirthday", "birthday");
        // Each simple key is the full key with an "s" prefix; for example, sage maps to age.
        SIMPLE_RSM_FIELD.put("sage", "age");
    }
}
