// Stand-in for the platform's toolbar: a container of items (the form's metadata lists them under "children"); the host sends every form's plugins its item clicks.
package kd.bos.form.control;

import kd.bos.form.container.Container;
import kd.bos.form.control.events.ItemClickListener;

public class Toolbar extends Container {

    /** Listens to the toolbar's item clicks: the host sends them to each plugin of the form anyway. */
    public void addItemClickListener(ItemClickListener listener) {
    }
}
