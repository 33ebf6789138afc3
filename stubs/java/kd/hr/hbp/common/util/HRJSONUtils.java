// Stand-in for the HR base platform's JSON helper: JSON text to typed values and back (declaring the parser's IOException).
package kd.hr.hbp.common.util;

import java.io.IOException;
import java.util.List;

import com.alibaba.fastjson.JSON;

public class HRJSONUtils {

    /** The JSON text as a collection of elements of that class (a list), or as the class itself. */
    @SuppressWarnings("unchecked")
    public static <T> T cast(String json, Class<?> type, Class<?>... elementTypes) throws IOException {
        if (List.class.isAssignableFrom(type) && elementTypes.length > 0) {
            return (T) JSON.parseArray(json, elementTypes[0]);
        }
        return (T) JSON.parseObject(json, type);
    }

    /** A JSON object (or its text) as a map of its members. */
    public static java.util.Map<String, Object> convertJSONObjectToMap(Object json) {
        return json instanceof String ? JSON.parseObject((String) json) : (com.alibaba.fastjson.JSONObject) JSON.toJSON(json);
    }

    public static String toString(Object value) throws IOException {
        return JSON.toJSONString(value);
    }
}
