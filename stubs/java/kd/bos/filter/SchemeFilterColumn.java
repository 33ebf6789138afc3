// Stand-in for the platform's column of a filter scheme: a column with items to pick.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.ComboItem;

public class SchemeFilterColumn extends FilterColumn {

    private final List<ComboItem> comboItems = new ArrayList<>();

    public List<ComboItem> getComboItems() {
        return comboItems;
    }
}
