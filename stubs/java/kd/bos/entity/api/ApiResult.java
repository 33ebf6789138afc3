// Stand-in for the platform's result of a service call: its data (for an import, one result a row).
package kd.bos.entity.api;

public class ApiResult {

    private final Object data;

    public ApiResult(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
