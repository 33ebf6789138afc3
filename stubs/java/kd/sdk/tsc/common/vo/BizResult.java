// Stand-in for the shared SDK's result of a business call: success, a code and the data it gives back.
package kd.sdk.tsc.common.vo;

public class BizResult<T> {

    private final Boolean success;
    private final Integer code;
    private final T data;

    public BizResult(Boolean success, Integer code, T data) {
        this.success = success;
        this.code = code;
        this.data = data;
    }

    public Boolean getSuccess() {
        return success;
    }

    public Integer getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    /** The text of the result (its data when that is a text, else its code). */
    public String getMessage() {
        return data instanceof String ? (String) data : String.valueOf(code);
    }
}
