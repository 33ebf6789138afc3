// Stand-in for the base-service application's field helper: the control metadata that sets a field's empty-value hint.
package kd.tsc.tsrbs.business.domain.common.service;

import java.util.HashMap;
import java.util.Map;

public class FieldCommonHelper {

    public static Map<String, Object> getEmptyEipInfo(String emptyTip) {
        Map<String, Object> metadata = new HashMap<>(2);
        metadata.put("emptytip", emptyTip);
        return metadata;
    }
}
