// Stand-in for the platform's entry grid: the rows of an entry of the form's data; the host sends a click on a link in a row to the form's plugins that listen to hyperlinks (FormView.link).
package kd.bos.form.control;

import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {

    /** The host sends link clicks to every plugin of the form that is a HyperLinkClickListener. */
    public void addHyperClickListener(HyperLinkClickListener listener) {
    }
}
