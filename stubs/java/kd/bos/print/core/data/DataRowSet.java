// Stand-in for the platform's print row: its fields by name.
package kd.bos.print.core.data;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.print.core.data.field.Field;

public class DataRowSet {

    private final Map<String, Field> fields = new LinkedHashMap<>();

    public Field getField(String name) {
        return fields.get(name);
    }

    public void put(String name, Field field) {
        fields.put(name, field);
    }

    public Map<String, Field> fields() {
        return fields;
    }
}
