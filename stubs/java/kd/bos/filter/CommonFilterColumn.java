// Stand-in for the platform's common (always shown) filter column: a column with items to pick.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.ComboItem;

public class CommonFilterColumn extends FilterColumn {

    private List<ComboItem> comboItems = new ArrayList<>();
    private String type;

    public CommonFilterColumn() {
    }

    /** A column of the field, as a plugin adds it. */
    public CommonFilterColumn(String fieldName) {
        setFieldName(fieldName);
    }

    /** Whether the column is a plugin's own (its filter is the plugin's to apply): the host shows it either way. */
    public void setCustom(boolean custom) {
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems;
    }

    /** Whether the user may pick several items: the host's runner picks the values it is given either way. */
    public void setMulti(boolean multi) {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
