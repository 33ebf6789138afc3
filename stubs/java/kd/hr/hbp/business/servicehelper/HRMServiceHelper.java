// Stand-in for the HR base platform's micro-service call: here the person service's mapping of employees to their users (hrpi) and the admin orgs' sub-orgs (haos).
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class HRMServiceHelper {

    /**
     * Calls a service method of an HR application. hrpi IHRPIPersonService.getUserIdByPersonInfo({"employee": [ids]}) gives
     * {success, data: {employee id: {"user": user id}}} from hrpi_employee.person → hrpi_person.user; success is false when an
     * employee has no user or none is given. Other services are not in the stand-in.
     */
    @SuppressWarnings("unchecked")
    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        if ("haos".equals(appId) && "batchGetAllSubOrg".equals(methodName)) {
            return subOrgs((List<Long>) args[0]);
        }
        if (!"hrpi".equals(appId) || !"getUserIdByPersonInfo".equals(methodName)) {
            throw new UnsupportedOperationException(appId + " " + serviceName + "." + methodName);
        }
        List<Long> employeeIds = ((Map<String, List<Long>>) args[0]).get("employee");
        Map<Long, Map<String, Long>> data = new LinkedHashMap<>();
        boolean success = !employeeIds.isEmpty();
        for (Long employeeId : employeeIds) {
            DynamicObject employee = new HRBaseServiceHelper("hrpi_employee").queryOne(employeeId);
            DynamicObject person = employee == null ? null : new HRBaseServiceHelper("hrpi_person").queryOne(employee.getLong("person"));
            if (person == null || person.getLong("user") == 0L) {
                success = false;
                continue;
            }
            Map<String, Long> user = new LinkedHashMap<>();
            user.put("user", person.getLong("user"));
            data.put(employeeId, user);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", success);
        result.put("data", data);
        return result;
    }

    /** haos batchGetAllSubOrg: every org below these orgs (bos_org.parent, at any depth), each as {"orgId": id}. */
    private static List<Map<String, Object>> subOrgs(List<Long> orgIds) {
        List<Map<String, Object>> result = new ArrayList<>();
        List<Long> level = orgIds;
        while (!level.isEmpty()) {
            List<Long> below = new ArrayList<>();
            for (DynamicObject org : new HRBaseServiceHelper("bos_org").query("id", new QFilter[] {new QFilter("parent", "in", level)})) {
                below.add(org.getLong("id"));
                result.add(Map.of("orgId", org.getLong("id")));
            }
            level = below;
        }
        return result;
    }
}
