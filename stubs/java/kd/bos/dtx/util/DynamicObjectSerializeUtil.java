// Stand-in for the platform's row serializer: rows as a JSON array of their values (references as ids, dates as epoch milliseconds).
package kd.bos.dtx.util;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import host.Meta;
import kd.bos.dataentity.entity.DynamicObject;

public class DynamicObjectSerializeUtil {

    /** Rows of the entity read back from their JSON: the fields the entity types as dates become dates again. */
    @SuppressWarnings("unchecked")
    public static Object[] deserialize(String data, Meta.Entity type) {
        return JSON.parseArray(data).stream().map(json -> {
            Map<String, Object> values = new LinkedHashMap<>((Map<String, Object>) json);
            type.types.forEach((field, fieldType) -> {
                if ("date".equals(fieldType) && values.get(field) instanceof Number) {
                    values.put(field, new Date(((Number) values.get(field)).longValue()));
                }
            });
            return new DynamicObject(type.name, values);
        }).toArray();
    }
}
