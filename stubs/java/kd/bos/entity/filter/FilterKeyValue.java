// Stand-in for the platform's value of one filter field: the field and the values chosen.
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
