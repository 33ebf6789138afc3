// Stand-in for the platform's JSON serialization helper, on fastjson.
package kd.bos.dataentity.serialization;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class SerializationUtils {

    /** Standard JSON: map keys are written as texts. */
    public static String toJsonString(Object value) {
        return JSON.toJSONString(value, SerializerFeature.WriteNonStringKeyAsString);
    }

    /** The JSON read as the type; a map keeps the order of its keys. */
    public static <T> T fromJsonString(String json, Class<T> type) {
        return Map.class.equals(type) ? type.cast(JSON.parseObject(json, LinkedHashMap.class, Feature.OrderedField)) : JSON.parseObject(json, type);
    }

    public static <T> List<T> fromJsonStringToList(String json, Class<T> type) {
        return JSON.parseArray(json, type);
    }
}
