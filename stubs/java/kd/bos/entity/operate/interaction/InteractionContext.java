// Stand-in for the platform's interaction of an operation with the user (a question asked mid-operation): the parameters of the form it shows.
package kd.bos.entity.operate.interaction;

import java.util.HashMap;
import java.util.Map;

public class InteractionContext {

    private final Map<String, String> custShowParameter = new HashMap<>();

    public Map<String, String> getCustShowParameter() {
        return custShowParameter;
    }
}
