// Stand-in for the platform's result of an operation: success, whether the host shows its message, the records it succeeded on, its errors.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ValidateResult;

public class OperationResult {

    private boolean success;
    private boolean showMessage = true;
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<IOperateInfo> errors = new ArrayList<>();
    private final ValidateResult validateResult = new ValidateResult();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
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
    public ValidateResult getValidateResult() {
        return validateResult;
    }
}
