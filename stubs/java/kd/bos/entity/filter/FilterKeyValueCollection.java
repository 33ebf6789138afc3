// Stand-in for the platform's values of one filter column: its field ("FieldName": [field]), then its values ("Value": values).
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterKeyValueCollection {

    private final List<FilterKeyValue> filterKeyValues = new ArrayList<>();

    public List<FilterKeyValue> getFilterKeyValues() {
        return filterKeyValues;
    }
}
