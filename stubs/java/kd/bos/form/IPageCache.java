// Stand-in for the platform's page cache: texts kept per page.
package kd.bos.form;

import java.util.Map;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);

    void remove(String key);

    /** Every key and text kept for the page. */
    Map<String, String> getAll();

    /** Keeps a large text for the page (the host keeps it with the others). */
    default void putBigObject(String key, String value) {
        put(key, value);
    }

    default String getBigObject(String key) {
        return get(key);
    }

    default void removeBigObject(String key) {
        remove(key);
    }
}
