// Stand-in for the platform's data row: a map of field values of one entity; reference fields hold ids that are read through the host's store.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Host;
import host.Meta;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject implements java.io.Serializable {

    private final String entityName;
    private final Map<String, Object> values;
    private final DataEntityState dataEntityState = new DataEntityState();

    public DynamicObject(String entityName, Map<String, Object> values) {
        this.entityName = entityName;
        this.values = values;
    }

    /** An empty row of no entity. */
    public DynamicObject() {
        this("");
    }

    public DynamicObject(String entityName) {
        this(entityName, new LinkedHashMap<>());
    }

    /** A new row of a type (as of a collection's rows). */
    public DynamicObject(DynamicObjectType type) {
        this(type.getName());
    }

    /** The row's type: its entity. */
    public DynamicObjectType getDataEntityType() {
        return new DynamicObjectType(entityName);
    }

    /** The row's type: its entity. */
    public DynamicObjectType getDynamicObjectType() {
        return getDataEntityType();
    }

    /** The host's view of the row: the entity it belongs to and its raw values. */
    public String entityName() {
        return entityName;
    }

    /** Whether the row holds the field or its entity has it. */
    public boolean containsProperty(String key) {
        return values.containsKey(key) || !entityName.isEmpty() && Meta.entity(entityName).fieldNames().contains(key);
    }

    public Map<String, Object> values() {
        return values;
    }

    /** Which of its fields' changes still count as the user's. */
    public DataEntityState getDataEntityState() {
        return dataEntityState;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    /**
     * A stored field, a reference resolved to its row, "ref_id" for a reference's id, or a dotted
     * path through references; a path through a multi-valued field gives the list of its values.
     */
    public Object get(String key) {
        if (values.containsKey(key)) {
            Object value = Host.current().resolve(entityName, key, values.get(key));
            // An entry kept in rows of its own is resolved once: from then on its rows are this row's, changed and saved with it.
            String entry = entityName + "." + key;
            if (value instanceof DynamicObjectCollection && !(values.get(key) instanceof DynamicObjectCollection)
                    && !Meta.entity(entry).name.equals(entry)) {
                values.put(key, value);
            }
            return value;
        }
        int dot = key.indexOf('.');
        if (dot > 0) {
            Object head = get(key.substring(0, dot));
            String rest = key.substring(dot + 1);
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(rest);
            }
            if (head instanceof Collection) {
                List<Object> all = new ArrayList<>();
                for (Object item : (Collection<?>) head) {
                    Object v = item instanceof DynamicObject ? ((DynamicObject) item).get(rest) : null;
                    if (v instanceof Collection) {
                        all.addAll((Collection<?>) v);
                    } else if (v != null) {
                        all.add(v);
                    }
                }
                return all;
            }
            return null;
        }
        if ("fbasedataid".equals(key)) {
            // A multi-valued reference's rows stand for its entries, each its own referred row.
            return this;
        }
        if (key.endsWith("_id")) {
            Object ref = get(key.substring(0, key.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
        }
        // A field that the row does not hold and cannot reach by a path gives null in this stub.
        // The platform's DynamicObject throws for a property that its type does not have.
        return null;
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) get(key);
    }

    /** The rows of an entry or a multi-valued reference; where there are none, an empty collection of that field's rows ("ENTITY.FIELD"). */
    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        Object v = get(key);
        return v instanceof DynamicObjectCollection ? (DynamicObjectCollection) v
                : new DynamicObjectCollection(new DynamicObjectType(entityName + "." + key), this);
    }

    public Date getDate(String key) {
        return (Date) get(key);
    }

    public int getInt(String key) {
        Object v = get(key);
        return v == null || "".equals(v) ? 0 : new BigDecimal(v.toString()).intValue();
    }

    /** A field's value as text; an empty text or combo field reads "", as the platform keeps them (entity metadata "types"). */
    public String getString(String key) {
        Object v = get(key);
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        if (v == null) {
            String type = Meta.entity(entityName).types.get(key);
            return "text".equals(type) || "combo".equals(type) ? "" : null;
        }
        return String.valueOf(v);
    }

    /** The field at a place of the row: a query row's fields are in the order selected. */
    public long getLong(int index) {
        Object v = new ArrayList<>(values.values()).get(index);
        return v instanceof DynamicObject ? (Long) ((DynamicObject) v).getPkValue() : v == null ? 0L : ((Number) v).longValue();
    }

    /** The text of the field at a place of the row (a query row's fields are in the order selected). */
    public String getString(int index) {
        Object v = new ArrayList<>(values.values()).get(index);
        return v instanceof DynamicObject ? String.valueOf(((DynamicObject) v).getPkValue()) : v == null ? null : String.valueOf(v);
    }

    public long getLong(String key) {
        Object v = get(key);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return v == null || "".equals(v) ? 0L : Long.parseLong(v.toString());
    }

    public boolean getBoolean(String key) {
        Object v = get(key);
        return v instanceof Boolean ? (Boolean) v : "1".equals(String.valueOf(v)) || "true".equals(String.valueOf(v));
    }

    public BigDecimal getBigDecimal(String key) {
        Object v = get(key);
        if (v == null || "".equals(v)) {
            return BigDecimal.ZERO;
        }
        return v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
    }

    @Override
    public String toString() {
        return entityName + values;
    }
}
