// Stand-in for the base-data application's access to the HR person information: employees' employment status, from the host's store (hrpi_employee).
package kd.tsc.tsrbd.business.application.external.person;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Host;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BizHRPIEmployeeService {

    /** The employees of these ids that exist, by id, with their employment status (labrelstatusprd). */
    public static Map<Long, DynamicObject> getEmployeeStatus(List<Long> employeeIds) {
        Map<Long, DynamicObject> status = new HashMap<>();
        for (DynamicObject employee : Host.current().store().query("hrpi_employee", List.of(new QFilter("id", "in", employeeIds)), null)) {
            status.put(employee.getLong("id"), employee);
        }
        return status;
    }
}
