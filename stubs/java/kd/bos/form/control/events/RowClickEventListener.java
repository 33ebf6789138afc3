// Stand-in for the platform's listener of entry row clicks; the host sends a row click (runner `row`) to every plugin of the form that is one.
package kd.bos.form.control.events;

public interface RowClickEventListener {

    default void entryRowClick(RowClickEvent evt) {
    }
}
