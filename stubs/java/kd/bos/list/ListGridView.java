// Stand-in for the platform's grid inside a list control: whether a row's link opens the detail form.
package kd.bos.list;

import kd.bos.form.control.Control;

public class ListGridView extends Control {

    public void setDetailEntry(boolean detailEntry) {
    }

    public void setFormDetailId(String formDetailId) {
    }
}
