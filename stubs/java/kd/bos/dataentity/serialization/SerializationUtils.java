// Stand-in for the platform's JSON serialization helper, on fastjson.
package kd.bos.dataentity.serialization;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class SerializationUtils {

    private static final ObjectMapper BEANS = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    /** Standard JSON: map keys are written as texts. */
    public static String toJsonString(Object value) {
        return JSON.toJSONString(value, SerializerFeature.WriteNonStringKeyAsString);
    }

    /** The JSON read as the type; maps, also inside an object, keep the order of their keys. */
    public static <T> T fromJsonString(String json, Class<T> type) {
        if (Map.class.equals(type)) {
            return type.cast(JSON.parseObject(json, LinkedHashMap.class, Feature.OrderedField));
        }
        try {
            return BEANS.readValue(json, type);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The JSON array read as a list of the type (the list's type as the caller takes it, as the platform's raw signature does). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    /** The object (Serializable) in Java serialization, as Base64 text. */
    public static String serializeToBase64(Object value) {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return java.util.Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    /** The object read back from its Base64 Java serialization. */
    @SuppressWarnings("unchecked")
    public static <T> T deSerializeFromBase64(String base64) {
        try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(
                new java.io.ByteArrayInputStream(java.util.Base64.getDecoder().decode(base64)))) {
            return (T) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> List<T> fromJsonStringToList(String json, Class type) {
        return (List<T>) JSON.parseArray(json, type);
    }
}
