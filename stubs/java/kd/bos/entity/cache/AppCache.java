// Stand-in for the platform's distributed application caches: one map per cache name, in the host's process.
package kd.bos.entity.cache;

import java.util.HashMap;
import java.util.Map;

public class AppCache {

    private static final Map<String, Map<String, Object>> CACHES = new HashMap<>();

    public static synchronized IAppCache get(String name) {
        Map<String, Object> cache = CACHES.computeIfAbsent(name, n -> new HashMap<>());
        return new IAppCache() {
            @Override
            public <T> T get(String key, Class<T> type) {
                return type.cast(cache.get(key));
            }

            @Override
            public void put(String key, Object value) {
                cache.put(key, value);
            }
        };
    }
}
