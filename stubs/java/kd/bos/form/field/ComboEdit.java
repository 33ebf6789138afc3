// Stand-in for the platform's combo field control: the items the user may pick.
package kd.bos.form.field;

import java.util.List;

import host.Values;
import kd.bos.form.control.Control;

public class ComboEdit extends Control {

    public void setComboItems(List<ComboItem> items) {
        view.say(getKey() + " items " + Values.format(items));
    }
}
