// Stand-in for the platform's card entry: the controls of each card row, shown or hidden per row.
package kd.bos.form.cardentry;

import kd.bos.form.control.Control;

public class CardEntry extends Control {

    public void setChildVisible(boolean visible, int rowIndex, String... keys) {
        view.say((visible ? "shows " : "hides ") + getKey() + "[" + rowIndex + "]." + String.join(", ", keys));
    }
}
