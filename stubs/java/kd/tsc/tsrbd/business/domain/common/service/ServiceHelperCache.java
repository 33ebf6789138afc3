// Stand-in for the base-data application's cache of data helpers: one HR data helper per entity, over the host's store.
package kd.tsc.tsrbd.business.domain.common.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ServiceHelperCache {

    private static final Map<String, HRBaseServiceHelper> HELPERS = new ConcurrentHashMap<>();

    public static HRBaseServiceHelper getHrBaseServiceHelper(String entityName) {
        return HELPERS.computeIfAbsent(entityName, HRBaseServiceHelper::new);
    }
}
