// Stand-in for the platform's result of a validation: its errors.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidateResult {

    private final List<OperateErrorInfo> allErrorInfo = new ArrayList<>();

    public List<OperateErrorInfo> getAllErrorInfo() {
        return allErrorInfo;
    }

    public int errorSize() {
        return allErrorInfo.size();
    }

    public void addErrorInfo(OperateErrorInfo errorInfo) {
        allErrorInfo.add(errorInfo);
    }
}
