// Stand-in for the platform's operation options: named variables handed to an operation.
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

public class OperateOption {

    private final Map<String, String> variables = new HashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    public boolean containsVariable(String name) {
        return variables.containsKey(name);
    }

    /** A variable's value; null when it was not set. */
    public String getVariableValue(String name) {
        return variables.get(name);
    }

    public boolean tryGetVariableValue(String name, RefObject<String> value) {
        if (!variables.containsKey(name)) {
            return false;
        }
        value.setValue(variables.get(name));
        return true;
    }
}
