// Stand-in for the base-service application's operation-record definitions, by code.
package kd.tsc.tsrbs.common.enums;

/**
 * Fifteen operation constants, each carrying as its code the lower-case form of its own name.
 */
public enum OpDefEnum {
    SEND_NOTICE_APPFILE("send_notice_appfile"),
    TSIRM_PRINT_APPFILE("tsirm_print_appfile"),
    TSIRM_RESUME_FILTER_FEEDBACK("tsirm_resume_filter_feedback"),
    TSIRM_UPDATE_RSM("tsirm_update_rsm"),
    TSIRM_EDIT_EMPLOY_APPFORM("tsirm_edit_employ_appform"),
    TSIRM_HIRE_APPROVAL("tsirm_hire_approval"),
    TSIRM_SUB_EFF_EMP_APPFORM("tsirm_sub_eff_emp_appform"),
    TSIRM_REVOKE_EMPLOY_APPFORM("tsirm_revoke_employ_appform"),
    TSIRM_ABANDON_EMP_APPFORM("tsirm_abandon_emp_appform"),
    TSIRM_EXT_EMP_APPFORM("tsirm_ext_emp_appform"),
    TSIRM_DELETE_EMP_APPFORM("tsirm_delete_emp_appform"),
    TSIRM_INTV_REPLY_ACCEPT("tsirm_intv_reply_accept"),
    TSIRM_INTV_REPLY_REFUSE("tsirm_intv_reply_refuse"),
    TSIRM_INTV_EVALUATE("tsirm_intv_evaluate"),
    TSIRM_INTV_RESULT("tsirm_intv_result");

    private final String code;

    OpDefEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
