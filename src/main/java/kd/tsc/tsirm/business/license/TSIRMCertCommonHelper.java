/*
 * Checks recruitment licences through the HR licence service and reshapes the results into maps
 * that callers read by key. verifyCert gives an empty map when the product licence passes, and a
 * prompt type with a fixed message otherwise. verifyCertByPid checks the product licence and which
 * persons are certified, and reports a state, the prompt type and the uncertified ids.
 * getPersonByPids loads the id and name of persons by id.
 */
package kd.tsc.tsirm.business.license;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;
import kd.hr.hbp.bussiness.cert.HRCertServiceHelper;

/**
 * 招聘许可校验：向许可服务校验产品许可与人员许可，并转成调用方读取的结果。
 */
public class TSIRMCertCommonHelper {

    /**
     * Private constructor: the class only offers static methods.
     */
    private TSIRMCertCommonHelper() {
    }

    /**
     * 校验产品许可。通过时为空；否则为 {infoType: 提示类型, message: 提示信息}。
     */
    public static Map<String, Object> verifyCert(String guid, String entityNumber) {
        Map<String, Object> result = new HashMap<>(2);
        HRCertPromptInfoTypeEnum infoType = HRCertServiceHelper.verifyCert(guid, entityNumber);
        // A null prompt type means the check passed, and the map stays empty; callers can test
        // isEmpty.
        if (infoType != null) {
            result.put("infoType", infoType.getName());
            result.put("message", ResManager.loadKDString("许可校验未通过，系统功能限制使用，请联系系统管理员确认许可信息。",
                    "TSIRMCertCommonHelper_0", "tsc-tsirm-business"));
        }
        return result;
    }

    /**
     * 校验人员许可：{STATE: SUCCESS/FAIL, DATA: {infoType: 产品许可的提示类型}, NEXISTID: 未持有许可的人员}。
     */
    public static Map<String, Object> verifyCertByPid(String guid, String entityNumber, List<Long> pids) {
        HRCertPromptInfoTypeEnum infoType = HRCertServiceHelper.verifyCert(guid, entityNumber);
        List<Long> certifiedPids = HRCertServiceHelper.getCertifiedPersons(guid, entityNumber, pids);
        // Works on a copy, so the caller's pids list is not changed.
        List<Long> notExistPids = new ArrayList<>(pids);
        // Example: pids [1, 2, 3] with certified [1, 3] leaves [2]. removeAll drops every
        // occurrence, so a duplicated certified id disappears entirely.
        notExistPids.removeAll(certifiedPids);
        Map<String, String> data = new HashMap<>(1);
        if (infoType != null) {
            data.put("infoType", infoType.getName());
        }
        Map<String, Object> result = new HashMap<>(3);
        // SUCCESS needs both checks to pass. If the product licence passes but one person is
        // uncertified, the state is FAIL and DATA is empty.
        result.put("STATE", infoType == null && notExistPids.isEmpty() ? "SUCCESS" : "FAIL");
        result.put("DATA", data);
        result.put("NEXISTID", notExistPids);
        return result;
    }

    /**
     * 按人员 id 取人员（hrpi_person），以 id 为键。
     */
    public static Map<Long, DynamicObject> getPersonByPids(List<Long> pids) {
        // A LinkedHashMap keeps the order in which rows come back. Ids with no matching person are
        // simply absent.
        Map<Long, DynamicObject> persons = new LinkedHashMap<>(pids.size());
        for (DynamicObject person : new HRBaseServiceHelper("hrpi_person").queryOriginalArray("id,name",
                new QFilter[] {new QFilter("id", "in", pids)})) {
            persons.put(person.getLong("id"), person);
        }
        return persons;
    }
}
