// Stand-in for the HR base platform's proxy of an extension point: the extensions a customer registered for it; the host has none.
package kd.hr.hbp.business.service.diff;

import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {

    private final List<T> extensions;

    HRPluginProxy(List<T> extensions) {
        this.extensions = extensions;
    }

    /** Runs the call on each registered extension; with none, nothing runs. */
    public void callReplaceIfPresent(Function<T, Object> call) {
        extensions.forEach(call::apply);
    }
}
