// Stand-in for the base-data application's user service: the pids (person numbers across versions) of persons; the host keeps one version of each person, its id.
package kd.tsc.tsrbd.business.domain.common.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HRUserService {

    /** The pids of the persons (hrpi_person) of these ids that exist. */
    public static List<Long> getPersonPid(List<Long> personIds) {
        List<Long> pids = new ArrayList<>(personIds.size());
        for (DynamicObject person : new HRBaseServiceHelper("hrpi_person").queryOriginalArray("id",
                new QFilter[] {new QFilter("id", "in", personIds)})) {
            pids.add(person.getLong("id"));
        }
        return pids;
    }
}
