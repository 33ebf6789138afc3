// Stand-in for the HR base platform's extension-point proxy factory: the host loads no customer extensions.
package kd.hr.hbp.business.service.diff;

import java.util.List;

public class HRPlugInProxyFactory {

    public static <T> HRPluginProxy<T> create(Object defaultImpl, Class<T> type, String extPoint, Object filter) {
        return new HRPluginProxy<>(List.of());
    }
}
