// Stand-in for the platform's call of another application's service: the services called here, answered from the host's store (tspr appFileService.hasTobeEmployedAppFile: whether the second standard resume has an application file waiting for onboarding, filestatus "C").
package kd.bos.servicehelper;

import host.Host;
import kd.bos.orm.query.QFilter;

public class DispatchServiceHelper {

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        String service = appId + "." + serviceName + "." + methodName;
        if ("tspr.appFileService.hasTobeEmployedAppFile".equals(service)) {
            QFilter filter = new QFilter("stdrsm", "=", params[1]).and(new QFilter("filestatus", "=", "C"));
            return !Host.current().store().query("tsirm_appfilemdl", java.util.List.of(filter), null).isEmpty();
        }
        // Any other service throws here, unlike the platform's dispatch.
        throw new UnsupportedOperationException(service);
    }
}
