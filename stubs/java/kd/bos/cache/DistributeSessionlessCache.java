// Stand-in for the platform's distributed cache of one region: values by key, each kept until its time runs out.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;

public class DistributeSessionlessCache {

    private final Map<String, Object[]> values = new HashMap<>();

    /** Keeps a value for a number of seconds. */
    public void put(String key, String value, int timeoutSeconds) {
        values.put(key, new Object[] {value, System.currentTimeMillis() + timeoutSeconds * 1000L});
    }

    public String get(String key) {
        Object[] entry = values.get(key);
        if (entry == null || (Long) entry[1] <= System.currentTimeMillis()) {
            values.remove(key);
            return null;
        }
        return (String) entry[0];
    }
}
