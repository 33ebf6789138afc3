// Stand-in for the platform's card view of a list: a control whose clicks reach its listeners; its card item shows the list's rows.
package kd.bos.list;

import java.util.List;

import kd.bos.form.control.Control;

public class ListCardView extends Control {

    /** The card's items: its one card, drawn for each row of the list, whose view is the list's (the row selected is the card in focus). */
    public List<Control> getItems() {
        Control item = new Control();
        item.bind(getKey(), view);
        return List.of(item);
    }
}
