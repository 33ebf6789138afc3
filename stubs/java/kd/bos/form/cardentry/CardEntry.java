// Stand-in for the platform's card entry: the controls of each card row, shown or hidden per row.
package kd.bos.form.cardentry;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {

    /** The controls of a card row, as the form's metadata lists them ("children" of the card entry). */
    public List<Control> getControls() {
        List<Control> controls = new ArrayList<>();
        for (String key : view.meta().children.getOrDefault(getKey(), List.of())) {
            Control control = view.getControl(key);
            if (control == null) {
                control = new Control();
                control.bind(key, view);
            }
            controls.add(control);
        }
        return controls;
    }

    /** The card rows selected: the entry's row in focus, if any. */
    public int[] getSelectRows() {
        int row = view.getModel().getEntryCurrentRowIndex(getKey());
        return row < 0 ? new int[0] : new int[] {row};
    }

    public void setChildVisible(boolean visible, int rowIndex, String... keys) {
        view.say((visible ? "shows " : "hides ") + getKey() + "[" + rowIndex + "]." + String.join(", ", keys));
    }
}
