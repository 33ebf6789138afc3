// Stand-in for the base-data application's rule helper: the orgs the current user works in, from the data file's permission org ranges.
package kd.tsc.tsrbd.business.domain.rule.helper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import host.Host;
import host.Values;
import kd.bos.dataentity.entity.DynamicObject;

public class RuleBizHelper {

    /** The ids of the orgs in the current user's permission ranges (all orgs where a range is all). */
    public static List<Long> getOrgByUserId() {
        Host host = Host.current();
        Set<Long> orgs = new LinkedHashSet<>();
        for (Map<String, Object> permission : host.permissions()) {
            if (Values.compare(permission.get("user"), host.userId()) != 0) {
                continue;
            }
            if (Boolean.TRUE.equals(permission.get("allorgs"))) {
                host.store().query("bos_org", List.of(), null).forEach(org -> orgs.add(((Number) org.getPkValue()).longValue()));
            }
            for (Object org : (Collection<?>) permission.getOrDefault("orgs", List.of())) {
                orgs.add(((Number) org).longValue());
            }
        }
        return new ArrayList<>(orgs);
    }
}
