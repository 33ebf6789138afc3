// Stand-in for the platform's one key of a filter column's values: its name ("FieldName" or "Value") and its values.
package kd.bos.entity.filter;

import java.util.List;

public class FilterKeyValue {

    private final String fieldName;
    private final List<Object> value;

    public FilterKeyValue(String fieldName, List<Object> value) {
        this.fieldName = fieldName;
        this.value = value;
    }

    public String getFieldName() {
        return fieldName;
    }

    public List<Object> getValue() {
        return value;
    }
}
