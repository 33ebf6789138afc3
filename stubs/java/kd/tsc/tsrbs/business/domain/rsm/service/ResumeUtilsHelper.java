// Stand-in for the base-service application's resume page helper: field error tips, resume rows kept in a page cache (Java-serialized, Base64), copies of a resume object, small look-ups.
package kd.tsc.tsrbs.business.domain.rsm.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FieldTip;
import kd.bos.form.IPageCache;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;

public class ResumeUtilsHelper {

    /** An error tip with this text on the field. */
    public static FieldTip createFieldTip(String message, String fieldKey) {
        return new FieldTip(fieldKey, message);
    }

    /** Keeps a row in the page cache under the key. */
    public static void serialize(IPageCache pageCache, String key, DynamicObject row) {
        pageCache.put(key, SerializationUtils.serializeToBase64(row));
    }

    /** Adds a row to the rows of the entity kept in the page cache. */
    public static void serializeDynamicObject(IPageCache pageCache, String entityId, DynamicObject row) {
        List<DynamicObject> rows = deserializeDynamicObject(pageCache, entityId);
        rows.add(row);
        serializeDynamicObject(pageCache, entityId, rows);
    }

    /** Keeps these rows as the rows of the entity in the page cache. */
    public static void serializeDynamicObject(IPageCache pageCache, String entityId, List<DynamicObject> rows) {
        pageCache.put(entityId, SerializationUtils.serializeToBase64(new ArrayList<>(rows)));
    }

    /** The rows of the entity kept in the page cache (none: empty). */
    public static List<DynamicObject> deserializeDynamicObject(IPageCache pageCache, String entityId) {
        String cached = pageCache.get(entityId);
        return cached == null || cached.isEmpty() ? new ArrayList<>() : SerializationUtils.deSerializeFromBase64(cached);
    }

    /** Replaces the cached row of the entity that has the same id. */
    public static void editCacheRsmExpData(IPageCache pageCache, String entityId, DynamicObject row) {
        List<DynamicObject> rows = deserializeDynamicObject(pageCache, entityId);
        rows.replaceAll(cached -> Objects.equals(String.valueOf(cached.get("id")), String.valueOf(row.get("id"))) ? row : cached);
        serializeDynamicObject(pageCache, entityId, rows);
    }

    /** The cached row of the entity with this id; null when none. */
    public static DynamicObject findExpById(IPageCache pageCache, Long id, String entityId) {
        return deserializeDynamicObject(pageCache, entityId).stream()
                .filter(row -> Objects.equals(String.valueOf(row.get("id")), String.valueOf(id))).findFirst().orElse(null);
    }

    /** Copies the values of one row onto another, but the fields named. */
    public static void copyObj(DynamicObject from, DynamicObject to, java.util.Set<?> ignoreFields) {
        from.values().forEach((field, value) -> {
            if (!ignoreFields.contains(field)) {
                to.set(field, value);
            }
        });
    }

    /** Notes in the page cache that a part of the page (its display name) changed. */
    public static void cacheChangeDisplayName(String displayName, IPageCache pageCache, String entityId) {
        String key = entityId + "_changedisplayname";
        String names = pageCache.get(key);
        if (names == null || names.isEmpty()) {
            pageCache.put(key, displayName);
        } else if (!List.of(names.split(",")).contains(displayName)) {
            pageCache.put(key, names + "," + displayName);
        }
    }

    /** The data helper of the entity. */
    public static HRBaseServiceHelper getServiceHelper(String entity) {
        return new HRBaseServiceHelper(entity);
    }

    /** The id a reference field holds (0 when empty). */
    public static long getId(DynamicObject row, String field) {
        Object value = row.get(field);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        return value == null ? 0L : Long.parseLong(String.valueOf(value));
    }

    /** The key of the map that holds this value; null when none. */
    public static <K, V> K getKeyByValue(Map<K, V> map, V value) {
        return map.entrySet().stream().filter(e -> Objects.equals(e.getValue(), value)).map(Map.Entry::getKey).findFirst().orElse(null);
    }

    /** A deep copy of the resume object (Java serialization). */
    public static AppResumeBo copyResumeBoIR(AppResumeBo resumeBo) {
        return SerializationUtils.deSerializeFromBase64(SerializationUtils.serializeToBase64(resumeBo));
    }
}
