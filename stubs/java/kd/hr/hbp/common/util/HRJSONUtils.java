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

    public static String toString(Object value) throws IOException {
        return JSON.toJSONString(value);
    }
}
