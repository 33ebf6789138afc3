// Stand-in for the platform's org service: the orgs of the host's store.
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.List;

import host.Host;
import kd.bos.dataentity.entity.DynamicObject;

public class OrgUnitServiceHelper {

    /** Every org of a view type; the host keeps one org tree, so every org. */
    public static List<Long> getAllOrg(String viewType) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject org : Host.current().store().query("bos_org", List.of(), null)) {
            ids.add(org.getLong("id"));
        }
        return ids;
    }
}
