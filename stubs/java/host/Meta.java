// The stand-in host's metadata: forms and entities read from plain JSON resources (metadata/form/ID.json, metadata/entity/NAME.json).
package host;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public final class Meta {

    static final ObjectMapper JSON = new ObjectMapper()
            .enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS)
            .enable(DeserializationFeature.USE_LONG_FOR_INTS);

    private static final Map<String, Form> FORMS = new HashMap<>();
    private static final Map<String, Entity> ENTITIES = new HashMap<>();

    private Meta() {
    }

    /** A form: its entity, its kind (form, bill, list), its plugins in order, its controls, a list's columns and bill form, its operations. */
    public static final class Form {
        public String id;
        public String entity;
        public String kind = "form";
        public List<String> plugins = new ArrayList<>();
        public Map<String, String> controls = new LinkedHashMap<>();
        public List<String> columns = new ArrayList<>();
        public String billForm;
        /** Operation key to its definition: "type" (save, delete, update, new, modify, refresh, close) and, for update, "values". */
        public Map<String, Map<String, Object>> operations = new LinkedHashMap<>();
    }

    /** An entity: which fields refer to which entity, and the values a new row starts with. */
    public static final class Entity {
        public Map<String, String> refs = new HashMap<>();
        public Map<String, Object> defaults = new LinkedHashMap<>();
    }

    /** A form's metadata; a form without any (a platform page no job looks into) is a plain form. */
    public static synchronized Form form(String formId) {
        return FORMS.computeIfAbsent(formId, id -> {
            Form form = read("metadata/form/" + id + ".json", Form.class, new Form());
            form.id = id;
            return form;
        });
    }

    public static synchronized Entity entity(String name) {
        return ENTITIES.computeIfAbsent(String.valueOf(name), n -> read("metadata/entity/" + n + ".json", Entity.class, new Entity()));
    }

    private static <T> T read(String resource, Class<T> type, T absent) {
        try (InputStream in = Meta.class.getClassLoader().getResourceAsStream(resource)) {
            return in == null ? absent : JSON.readValue(in, type);
        } catch (IOException e) {
            throw new IllegalStateException("metadata " + resource + ": " + e.getMessage(), e);
        }
    }
}
