// Stand-in for the platform's column of a filter container: the field shown, the field filtered on, its caption and default values.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

public class FilterColumn {

    private String fieldName;
    private LocaleString caption;
    private List<Object> defaultValues = new ArrayList<>();

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    /** The field the column's values filter on: a reference shown by name or number filters on its id. */
    public FilterField getFilterField() {
        return new FilterField(fieldName.replaceAll("\\.(name|number)$", ".id"));
    }

    public List<Object> getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValue(Object value) {
        defaultValues = new ArrayList<>();
        defaultValues.add(value);
    }

    public void setDefaultValues(Object... values) {
        defaultValues = new ArrayList<>(Arrays.asList(values));
    }

    public void setDefaultValues(List<Object> values) {
        defaultValues = new ArrayList<>(values);
    }

    /** The field of a filter column. */
    public static class FilterField {

        private final String fieldName;

        FilterField(String fieldName) {
            this.fieldName = fieldName;
        }

        public String getFieldName() {
            return fieldName;
        }
    }
}
