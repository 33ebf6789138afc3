// Stand-in for the base-service application's administrative-division helper: a division's full name, from the host's store (bd_admindivision).
package kd.tsc.tsrbs.business.domain.rsm.service;

import host.Host;
import kd.bos.dataentity.entity.DynamicObject;

public class AdminDivisionHelper {

    /** The division's full name (its "fullname", else its name); "" for an unknown division. */
    public static String fullName(long adminDivisionId) {
        DynamicObject division = Host.current().store().find("bd_admindivision", adminDivisionId);
        if (division == null) {
            return "";
        }
        String fullName = division.getString("fullname");
        return fullName == null || fullName.isEmpty() ? division.getString("name") : fullName;
    }
}
