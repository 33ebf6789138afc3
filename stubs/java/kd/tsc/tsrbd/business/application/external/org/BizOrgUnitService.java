// Stand-in for the base-data application's access to the org units: the root org of the host's store (the bos_org row without a parent).
package kd.tsc.tsrbd.business.application.external.org;

import java.util.List;

import host.Host;
import kd.bos.dataentity.entity.DynamicObject;

public class BizOrgUnitService {

    /** The id of the root org: the org without a parent; 0 when the store holds no org. */
    public static Long getRootOrgId() {
        for (DynamicObject org : Host.current().store().query("bos_org", List.of(), null)) {
            if (org.get("parent") == null) {
                return org.getLong("id");
            }
        }
        return 0L;
    }
}
