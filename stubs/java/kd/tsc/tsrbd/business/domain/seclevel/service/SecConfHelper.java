// Stand-in for the base-data application's security-level settings: read from the host's store (tsrbd_secconf, tsrbd_securitylevel).
package kd.tsc.tsrbd.business.domain.seclevel.service;

import java.util.List;

import host.Host;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class SecConfHelper {

    /** Whether security levels are on for the business object of this number: a tsrbd_secconf row {number, enable: true}. */
    public static boolean querySecurityConf(String number) {
        return !Host.current().store().query("tsrbd_secconf",
                List.of(new QFilter("number", "=", number), new QFilter("enable", "=", Boolean.TRUE)), null).isEmpty();
    }

    /** The security levels (tsrbd_securitylevel: id, codelevel, ...). */
    public static DynamicObject[] querySecLevel() {
        return Host.current().store().query("tsrbd_securitylevel", List.of(), "id").toArray(new DynamicObject[0]);
    }
}
