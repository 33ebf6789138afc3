// Stand-in for the platform's cache factory: one distributed cache per region, in the host's process (each start of the host has its own values).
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

    /** The cache of the default region. */
    public DistributeSessionlessCache getDistributeSessionlessCache() {
        return getDistributeSessionlessCache("default");
    }
}
