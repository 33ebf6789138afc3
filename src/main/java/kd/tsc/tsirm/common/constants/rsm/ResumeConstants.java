/*
 * Re-exports the add-resume result texts under this package, so code here reads exactly the same
 * values as the base data constants.
 */
package kd.tsc.tsirm.common.constants.rsm;

/**
 * 添加简历的结果文本：与基础资料的同名常量同文。
 */
public class ResumeConstants {

    /**
     * Fully qualified names are needed because the source class has the same simple name as this
     * one.
     */
    public static final String RESULT_SUCCESS = kd.tsc.tsrbd.common.constants.rsm.ResumeConstants.RESULT_SUCCESS;
    public static final String RESULTSUCCESS = kd.tsc.tsrbd.common.constants.rsm.ResumeConstants.RESULTSUCCESS;
    public static final String RESULT_SUCCESS_BLACK_LIST = kd.tsc.tsrbd.common.constants.rsm.ResumeConstants.RESULT_SUCCESS_BLACK_LIST;
    public static final String RESULTFAIL = kd.tsc.tsrbd.common.constants.rsm.ResumeConstants.RESULTFAIL;
    public static final String RESULT_NOTFULL = kd.tsc.tsrbd.common.constants.rsm.ResumeConstants.RESULT_NOTFULL;
}
