// Stand-in for the platform's result of an operation: success, whether the host shows its message, the message.
package kd.bos.entity.operate.result;

public class OperationResult {

    private boolean success;
    private boolean showMessage = true;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }
}
