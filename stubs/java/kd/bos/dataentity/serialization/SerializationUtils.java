// Stand-in for the platform's JSON serialization helper, on fastjson.
package kd.bos.dataentity.serialization;

import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class SerializationUtils {

    /** Standard JSON: map keys are written as texts. */
    public static String toJsonString(Object value) {
        return JSON.toJSONString(value, SerializerFeature.WriteNonStringKeyAsString);
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    public static <T> List<T> fromJsonStringToList(String json, Class<T> type) {
        return JSON.parseArray(json, type);
    }
}
