// Stand-in for the HR base platform's extension-point proxy factory: the host loads no customer extensions.
package kd.hr.hbp.business.service.diff;

import java.util.List;

public class HRPlugInProxyFactory {

    /** The proxy of an extension point with its default implementation (which may be null). */
    public static <T> HRPluginProxy<T> create(Object defaultImpl, Class<T> type, String extPoint, Object filter) {
        return new HRPluginProxy<>(type.cast(defaultImpl), List.of());
    }
}
