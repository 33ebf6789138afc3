// Stand-in for the platform's arguments before a list builds its columns: the columns, in order, which a plugin may set.
package kd.bos.form.events;

import java.util.List;

import kd.bos.list.IListColumn;

public class BeforeCreateListColumnsArgs {

    private final List<IListColumn> listColumns;

    public BeforeCreateListColumnsArgs(List<IListColumn> listColumns) {
        this.listColumns = listColumns;
    }

    public List<IListColumn> getListColumns() {
        return listColumns;
    }
}
