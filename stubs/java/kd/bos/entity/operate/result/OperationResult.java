// Stand-in for the platform's result of an operation: success, whether the host shows its message, the records it succeeded on, its errors.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.interaction.InteractionContext;
import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult {

    private boolean success;
    private boolean showMessage = true;
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<IOperateInfo> errors = new ArrayList<>();
    private final ValidateResultCollection validateResult = new ValidateResultCollection();
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    /** Whether the result has messages the host shows (a message, errors), unless a plugin turned them off. */
    public boolean isShowMessage() {
        return showMessage && (message != null || !getAllErrorOrValidateInfo().isEmpty());
    }

    /** The text the operation gives back (an operation's metadata "message": the record's field it reads). */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** Who ended the operation ("cancel": the user, in an interaction); the host's operations ask nothing: null. */
    public String getSponsor() {
        return null;
    }

    /** The interaction the operation had with the user; the host's operations ask nothing: null. */
    public InteractionContext getInteractionContext() {
        return null;
    }

    /** The records the operation succeeded on. */
    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    /** The errors and validation messages of the records it failed on. */
    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        List<IOperateInfo> all = new ArrayList<>(errors);
        all.addAll(validateResult.getAllErrorInfo());
        return all;
    }

    /** An error of the operation on a record. */
    public void addErrorInfo(IOperateInfo errorInfo) {
        errors.add(errorInfo);
    }

    /** The messages of the validations that stopped records. */
    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }
}
