/*
 * Keeps one lazily built instance per service class in a static concurrent map, so every caller
 * asking for the same class shares that object.
 */
package kd.tsc.tsirm.business.domain.intv.service.home;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 首页服务实例缓存：每个服务类一个实例。
 */
public class TssrmServiceCache {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    /**
     * 服务类的实例，首次取时创建。
     */
    public static <T> T get(Class<T> type) {
        // computeIfAbsent creates at most one instance per class. The class needs a no-argument
        // constructor reachable by reflection. A reflective failure surfaces as
        // IllegalStateException and nothing is stored for that class.
        return type.cast(SERVICES.computeIfAbsent(type, key -> {
            try {
                return key.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }));
    }
}
