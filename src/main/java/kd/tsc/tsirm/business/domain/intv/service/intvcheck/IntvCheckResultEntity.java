/*
 * Immutable pair of a pass flag and a message to show.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvcheck;

/**
 * 面试校验结果：是否通过与提示。
 */
public class IntvCheckResultEntity {

    private boolean checkResult;

    /**
     * Empty when the check passed in the helpers shown; otherwise the localized text for the user.
     */
    private String checkMessage;

    public IntvCheckResultEntity(boolean checkResult, String checkMessage) {
        this.checkResult = checkResult;
        this.checkMessage = checkMessage;
    }

    public boolean isCheckResult() {
        return checkResult;
    }

    public String getCheckMessage() {
        return checkMessage;
    }
}
