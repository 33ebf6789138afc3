// Stand-in for the platform's distributed cache of one region: values by key, each kept until its time runs out.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import host.Host;

public class DistributeSessionlessCache {

    /** Each start of the host has its own values, also when a class keeps the cache it got under an earlier start. */
    private final Map<Host, Map<String, Object[]>> values = new WeakHashMap<>();

    private Map<String, Object[]> values() {
        return values.computeIfAbsent(Host.current(), h -> new HashMap<>());
    }

    /** Keeps a value for a number of seconds. */
    public void put(String key, String value, int timeoutSeconds) {
        values().put(key, new Object[] {value, System.currentTimeMillis() + timeoutSeconds * 1000L});
    }

    /** Keeps a value for a time. */
    public void put(String key, String value, int timeout, java.util.concurrent.TimeUnit unit) {
        values().put(key, new Object[] {value, System.currentTimeMillis() + unit.toMillis(timeout)});
    }

    /** Keeps a value with no end. */
    public void put(String key, String value) {
        values().put(key, new Object[] {value, Long.MAX_VALUE});
    }

        public String get(String key) {
        Object[] entry = values().get(key);
        if (entry == null || (Long) entry[1] <= System.currentTimeMillis()) {
            values().remove(key);
            return null;
        }
        return (String) entry[0];
    }
}
