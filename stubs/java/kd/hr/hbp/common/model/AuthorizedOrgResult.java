// Stand-in for the HR base platform's answer to "which orgs is the user authorized in": all orgs, or a list of org ids.
package kd.hr.hbp.common.model;

import java.util.List;

public class AuthorizedOrgResult {

    private final boolean hasAllOrgPerm;
    private final List<Long> hasPermOrgs;

    public AuthorizedOrgResult(boolean hasAllOrgPerm, List<Long> hasPermOrgs) {
        this.hasAllOrgPerm = hasAllOrgPerm;
        this.hasPermOrgs = hasPermOrgs;
    }

    public boolean isHasAllOrgPerm() {
        return hasAllOrgPerm;
    }

    public List<Long> getHasPermOrgs() {
        return hasPermOrgs;
    }
}
