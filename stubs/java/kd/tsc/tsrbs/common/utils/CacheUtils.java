// Stand-in for the base-service application's cache helper: the platform's distributed cache of the default region.
package kd.tsc.tsrbs.common.utils;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;

public class CacheUtils {

    public static DistributeSessionlessCache getDistributeSessionlessCache() {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
    }
}
