/*
 * Holds two shared, insertion-ordered sets, one for template types and one for notice object
 * types. They are public, start empty here and can be changed by any caller. The private
 * constructor blocks instances.
 */
package kd.tsc.tsirm.common.constants.intv;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 面试通知常量：模板类型（邮件、短信）与通知对象类型。
 */
public class IntvMailConstants {

    /** 模板类型 */
    public static final Set<String> TEMPLATE_TYPE_SET = new LinkedHashSet<>();

    /** 通知对象类型 */
    public static final Set<String> OBJ_TYPE_SET = new LinkedHashSet<>();

    private IntvMailConstants() {
    }
}
