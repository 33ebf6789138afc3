// Stand-in for the platform's common (always shown) filter column: a column with items to pick.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.ComboItem;

public class CommonFilterColumn extends FilterColumn {

    private List<ComboItem> comboItems = new ArrayList<>();
    private String type;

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
