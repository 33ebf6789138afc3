// Stand-in for the platform's result of an operation: success, whether the host shows its message, the message.
package kd.bos.entity.operate.result;

public class OperationResult {

    private boolean success;
    private boolean showMessage = true;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
