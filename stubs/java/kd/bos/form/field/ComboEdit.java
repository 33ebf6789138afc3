// Stand-in for the platform's combo field control: the items the user may pick.
package kd.bos.form.field;

import java.util.List;

import host.Values;
import kd.bos.form.control.Control;

public class ComboEdit extends Control {

    /** Shows or hides the field (the first argument names no sub-part here). */
    public void setVisible(String part, boolean visible) {
        view.setVisible(visible, getKey());
    }

    public void setComboItems(List<ComboItem> items) {
        view.say(getKey() + " items " + Values.format(items));
    }
}
