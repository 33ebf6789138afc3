/*
 * Two plain constants with no fields or behaviour.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.oprecord;

/**
 * 简历的进入方式：解析文件、填写表单。
 */
public enum ResumeTypeEnum {

    ANALYSIS, FROM
}
