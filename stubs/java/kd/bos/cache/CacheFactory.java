// Stand-in for the platform's cache factory: one distributed cache per region, in the host's process.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;

public class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();

    private final Map<String, DistributeSessionlessCache> regions = new HashMap<>();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public synchronized DistributeSessionlessCache getDistributeSessionlessCache(String region) {
        return regions.computeIfAbsent(region, r -> new DistributeSessionlessCache());
    }
}
