// Stand-in for the platform's entry grid: the rows of an entry of the form's data; the host sends a click on a link in a row to the form's plugins that listen to hyperlinks (FormView.link).
package kd.bos.form.control;

import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {

    /** The host sends link clicks to every plugin of the form that is a HyperLinkClickListener. */
    public void addHyperClickListener(HyperLinkClickListener listener) {
    }

    /** The host sends row clicks to every plugin of the form that is a RowClickEventListener. */
    public void addRowClickListener(kd.bos.form.control.events.RowClickEventListener listener) {
    }

    /** The entry's rows in the form's data. */
    public EntryData getEntryData() {
        return new EntryData(view.getModel().getEntryEntity(getKey()).toArray(new kd.bos.dataentity.entity.DynamicObject[0]));
    }

    /** Colours cells of the grid: each style's row, field and text colour. */
    public void setCellStyle(java.util.List<kd.bos.entity.report.CellStyle> styles) {
        styles.forEach(style -> view.say(getKey() + "[" + style.getRow() + "]." + style.getFieldKey() + " colour " + style.getForeColor()));
    }

    /** Locks or unlocks rows of the grid against editing. */
    public void setRowLock(boolean lock, int[] rows) {
        view.say(getKey() + " rows " + java.util.Arrays.toString(rows) + (lock ? " locked" : " unlocked"));
    }

    /** Ticks these rows of the grid (kept in the page cache) and puts the focus on the row at index focus. */
    public void selectRows(int[] rows, int focus) {
        // The focus index is ignored in this stub, unlike the platform, which moves the focus to
        // that row.
        view.getPageCache().put(getKey() + ".selectrows", java.util.Arrays.toString(rows));
        view.say(getKey() + " rows " + java.util.Arrays.toString(rows) + " ticked");
    }

    /** The rows ticked, none at first. */
    public int[] getSelectRows() {
        String rows = view.getPageCache().get(getKey() + ".selectrows");
        return rows == null || rows.equals("[]") ? new int[0]
                : java.util.Arrays.stream(rows.substring(1, rows.length() - 1).split(", ")).mapToInt(Integer::parseInt).toArray();
    }

    /** Selects a row of the entry: it becomes the entry's row in focus. */
    public void selectRows(int row) {
        ((kd.bos.mvc.FormDataModel) view.getModel()).setEntryCurrentRowIndex(getKey(), row);
        view.say(getKey() + " row " + row + " selected");
    }
}
