// Stand-in for the platform's batch of entry rows to create: fields, and the values of each row.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableValueSetter {

    private final List<String> fields = new ArrayList<>();
    private final List<Map<String, Object>> rows = new ArrayList<>();

    /** Adds a row: the values of the fields, in the fields' order. */
    public void addRow(Object... values) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < values.length && i < fields.size(); i++) {
            row.put(fields.get(i), values[i]);
        }
        rows.add(row);
    }

    public TableValueSetter(String... fields) {
        this.fields.addAll(java.util.Arrays.asList(fields));
    }

    public void addField(String field) {
        fields.add(field);
    }

    public void set(String field, Object value, int rowIndex) {
        while (rows.size() <= rowIndex) {
            rows.add(new LinkedHashMap<>());
        }
        rows.get(rowIndex).put(field, value);
    }

    /** The values of each row, in row order. */
    public List<Map<String, Object>> rows() {
        return rows;
    }
}
