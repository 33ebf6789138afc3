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
        /** The form's name, as the user sees it. */
        public String name;
        public List<String> plugins = new ArrayList<>();
        public Map<String, String> controls = new LinkedHashMap<>();
        public List<String> columns = new ArrayList<>();
        /** A list column's key to the field it shows, where the two differ (a column "appfile_name" showing "appfile.name"). */
        public Map<String, String> columnFields = new LinkedHashMap<>();
        public String billForm;
        /** Operation key to its definition: "type" (save, delete, update, new, modify, refresh, close), "name" and, for update, "values". */
        public Map<String, Map<String, Object>> operations = new LinkedHashMap<>();
        /** A list's common filter columns: "field", "type" (basedata, combo, date: its items are date range codes), "items" (value to caption), "default". */
        public List<Map<String, Object>> filters = new ArrayList<>();
        /** The controls hidden when the form opens. */
        public List<String> hidden = new ArrayList<>();
        /** The controls disabled (locked) when the form opens. */
        public List<String> disabled = new ArrayList<>();
        /** Toolbar item key to the operation key it runs when clicked. */
        public Map<String, String> items = new LinkedHashMap<>();
        /** A list's fixed filter: field to the value its rows hold (as a list opened from a menu with a filter scheme). */
        public Map<String, Object> listFilter = new LinkedHashMap<>();
        /** A list's detail form, opened beside it for the row selected, handed the row's id as the text pkId. */
        public String detail;
        /** A bill form's list, shown by the platform's list form (bos_list) with this bill form: its plugins, controls, columns, filters. */
        public Form list;
        /** A container's key to the keys of the controls inside it, in order (Container.getItems). */
        public Map<String, List<String>> children = new LinkedHashMap<>();
        /** The custom parameters the form opens with where its opener gives none of them. */
        public Map<String, Object> params = new LinkedHashMap<>();
        /** A reference field's look-up list form (default bos_listf7), where the form names one. */
        public Map<String, String> lookups = new LinkedHashMap<>();
    }

    /**
     * An entity: which fields refer to which entity, the types of its fields (integer, long, decimal, date, text, combo, boolean),
     * the values a new row starts with, its other fields, and, for an entity the platform keeps over another's table, that entity.
     */
    public static final class Entity {
        public String name;
        public Map<String, String> refs = new HashMap<>();
        public Map<String, String> types = new HashMap<>();
        /** A field's display name, as the form shows it (a field without one shows its key). */
        public Map<String, String> names = new HashMap<>();

        public Map<String, Object> defaults = new LinkedHashMap<>();
        /** The fields that refs, types and defaults don't name. */
        public List<String> fields = new ArrayList<>();
        /** The entity whose rows these are (one table, two entity names): the store and this metadata are that entity's. */
        public String rows;
        /** The entities kept as its entries in rows of their own (each row's "rsm" naming the row they belong to), e.g. a resume's experiences. */
        public List<String> entries = new ArrayList<>();
        /** A sub-entry's key to the entry in whose rows it is kept (an entry in an entry). */
        public Map<String, String> subentries = new HashMap<>();

        /** Its fields: the id, then those named in fields, refs, types and defaults. */
        public List<String> fieldNames() {
            java.util.Set<String> names = new java.util.LinkedHashSet<>(List.of("id"));
            names.addAll(fields);
            names.addAll(refs.keySet());
            names.addAll(types.keySet());
            names.addAll(defaults.keySet());
            return new ArrayList<>(names);
        }
    }

    /** A form's metadata; a form without any (a platform page no job looks into) is a plain form. */
    public static synchronized Form form(String formId) {
        return FORMS.computeIfAbsent(formId, id -> {
            Form form = read("metadata/form/" + id + ".json", Form.class, new Form());
            form.id = id;
            return form;
        });
    }

    /**
     * A list form (the platform's bos_list or bos_listf7, or a list form of the application's own) showing a bill form's records:
     * the list form's plugins, controls and operations with those of the bill's list section; the list form's own columns, else
     * the bill's list's; the filters of the bill's list, else of the list form. Its entity is the list form's, else the bill's,
     * else the bill form id. A platform list form goes by the bill form's id.
     */
    public static synchronized Form list(String listFormId, String billFormId) {
        String key = listFormId + ":" + billFormId;
        if (!FORMS.containsKey(key)) {
            Form form = form(listFormId);
            Form bill = form(billFormId);
            Form list = bill.list != null ? bill.list : new Form();
            Form merged = new Form();
            merged.id = form.plugins.isEmpty() ? billFormId : listFormId;
            merged.entity = form.entity != null ? form.entity : bill.entity != null ? bill.entity : billFormId;
            merged.kind = "list";
            merged.plugins.addAll(form.plugins);
            merged.plugins.addAll(list.plugins);
            merged.controls.putAll(form.controls);
            merged.controls.putAll(list.controls);
            merged.columns = !form.columns.isEmpty() ? form.columns : !list.columns.isEmpty() ? list.columns : List.of("number", "name");
            merged.columnFields.putAll(list.columnFields);
            merged.columnFields.putAll(form.columnFields);
            merged.billForm = billFormId;
            merged.operations.putAll(form.operations);
            merged.operations.putAll(list.operations);
            merged.filters = !list.filters.isEmpty() ? list.filters : form.filters;
            merged.hidden.addAll(form.hidden);
            merged.hidden.addAll(list.hidden);
            merged.items.putAll(form.items);
            merged.items.putAll(list.items);
            merged.detail = list.detail != null ? list.detail : form.detail;
            merged.listFilter.putAll(list.listFilter);
            merged.children.putAll(form.children);
            merged.children.putAll(list.children);
            FORMS.put(key, merged);
        }
        return FORMS.get(key);
    }

    /** The entity and multi-valued field whose values a database table holds (metadata/tables.json: table to [entity, field]). */
    @SuppressWarnings("unchecked")
    public static synchronized Object[] table(String table) {
        List<String> owner = (List<String>) read("metadata/tables.json", Map.class, Map.of()).get(table);
        if (owner == null) {
            throw new IllegalStateException("no entity holds table " + table);
        }
        return owner.toArray();
    }

    /** An entity's metadata; an entity over another's rows gives that one's. */
    public static synchronized Entity entity(String name) {
        Entity entity = ENTITIES.computeIfAbsent(String.valueOf(name), n -> {
            Entity read = read("metadata/entity/" + n + ".json", Entity.class, new Entity());
            read.name = n;
            return read;
        });
        return entity.rows == null ? entity : entity(entity.rows);
    }

    private static <T> T read(String resource, Class<T> type, T absent) {
        try (InputStream in = Meta.class.getClassLoader().getResourceAsStream(resource)) {
            return in == null ? absent : JSON.readValue(in, type);
        } catch (IOException e) {
            throw new IllegalStateException("metadata " + resource + ": " + e.getMessage(), e);
        }
    }
}
