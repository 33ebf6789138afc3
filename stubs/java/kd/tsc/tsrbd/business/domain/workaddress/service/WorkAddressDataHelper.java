// Stand-in for the base-data application's work addresses: read from the host's store (tsrbd_workaddress, each in a city).
package kd.tsc.tsrbd.business.domain.workaddress.service;

import java.util.ArrayList;
import java.util.List;

import host.Host;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class WorkAddressDataHelper {

    /** The ids of the work addresses in these cities (field city). */
    public static List<Long> getAllWorkAddressPkId(List<Long> cityIds) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject address : Host.current().store().query("tsrbd_workaddress", List.of(new QFilter("city", "in", cityIds)), null)) {
            ids.add(address.getLong("id"));
        }
        return ids;
    }
}
