// Stand-in for the platform's card entry: the controls of each card row, shown or hidden per row.
package kd.bos.form.cardentry;

import kd.bos.form.control.Control;

public class CardEntry extends Control {

    /** The card rows selected: the entry's row in focus, if any. */
    public int[] getSelectRows() {
        int row = view.getModel().getEntryCurrentRowIndex(getKey());
        return row < 0 ? new int[0] : new int[] {row};
    }

    public void setChildVisible(boolean visible, int rowIndex, String... keys) {
        view.say((visible ? "shows " : "hides ") + getKey() + "[" + rowIndex + "]." + String.join(", ", keys));
    }
}
