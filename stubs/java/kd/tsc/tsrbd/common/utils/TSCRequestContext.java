// Stand-in for the base-data application's request context helper: the current user of the host.
package kd.tsc.tsrbd.common.utils;

import kd.bos.context.RequestContext;

public class TSCRequestContext {

    public static Long getUserId() {
        return RequestContext.get().getCurrUserId();
    }

    public static String getUserName() {
        return RequestContext.get().getUserName();
    }

    public static Long getOrgId() {
        return RequestContext.get().getOrgId();
    }
}
