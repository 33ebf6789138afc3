// Stand-in for the HR base platform's licence server: it always refuses. No product licence is held and no person holds one; no key, setting, date, data row or start passes it.
package kd.hr.hbp.bussiness.cert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class HRCertServiceHelper {

    private HRCertServiceHelper() {
    }

    /** The prompt type of the product licence of the app for the entity, null when it passes: here always FORBIDDEN. */
    public static HRCertPromptInfoTypeEnum verifyCert(String appGuid, String entityNumber) {
        return HRCertPromptInfoTypeEnum.FORBIDDEN;
    }

    /** The persons among pids that hold a licence of the app for the entity: here none. */
    public static List<Long> getCertifiedPersons(String appGuid, String entityNumber, Collection<Long> pids) {
        return new ArrayList<>();
    }
}
