// Stand-in for the platform's data set row: named values.
package kd.bos.algo;

import java.util.Date;
import java.util.Map;

public class Row {

    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String field) {
        return values.get(field);
    }

    public String getString(String field) {
        Object v = values.get(field);
        return v == null ? null : String.valueOf(v);
    }

    public Long getLong(String field) {
        Object v = values.get(field);
        return v == null ? null : ((Number) v).longValue();
    }

    public Integer getInteger(String field) {
        Object v = values.get(field);
        return v == null ? null : ((Number) v).intValue();
    }

    public Date getDate(String field) {
        return (Date) values.get(field);
    }
}
