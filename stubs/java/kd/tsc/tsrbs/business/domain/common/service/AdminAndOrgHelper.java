// Stand-in for the base-service application's admin-org helper: the admin orgs the current user may see, from the host's permission rows.
package kd.tsc.tsrbs.business.domain.common.service;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import host.Host;
import host.Values;

public class AdminAndOrgHelper {

    /**
     * The admin orgs of the current user's permission rows on the entity of the app (any item); all admin orgs
     * (haos_adminorghr) where a row gives all orgs.
     */
    public static List<Long> getCurrentUserAdminOrg(String appId, String entityNum) {
        Set<Long> orgs = new LinkedHashSet<>();
        for (Map<String, Object> row : Host.current().permissions()) {
            if (Values.compare(row.get("user"), Host.current().userId()) == 0 && Objects.equals(appId, row.get("app"))
                    && Objects.equals(entityNum, row.get("entity"))) {
                if (Boolean.TRUE.equals(row.get("allorgs"))) {
                    Host.current().store().query("haos_adminorghr", List.of(), null).forEach(org -> orgs.add(org.getLong("id")));
                }
                for (Object org : (List<?>) row.getOrDefault("orgs", List.of())) {
                    orgs.add(((Number) org).longValue());
                }
            }
        }
        return new ArrayList<>(orgs);
    }
}
