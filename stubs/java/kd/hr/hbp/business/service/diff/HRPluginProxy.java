// Stand-in for the HR base platform's proxy of an extension point: its default implementation and the extensions a customer registered (the host has none).
package kd.hr.hbp.business.service.diff;

import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {

    private final T defaultImpl;
    private final List<T> extensions;

    HRPluginProxy(T defaultImpl, List<T> extensions) {
        this.defaultImpl = defaultImpl;
        this.extensions = extensions;
    }

    /** Runs the call on the default implementation, then on each registered extension. */
    public void callAfter(Function<T, Object> call) {
        call.apply(defaultImpl);
        extensions.forEach(call::apply);
    }

    /** Runs the call on each registered extension; with none, nothing runs. */
    public void callReplaceIfPresent(Function<T, Object> call) {
        extensions.forEach(call::apply);
    }
}
