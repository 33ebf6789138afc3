// Stand-in for the platform's control: a key on a view, with the plugins that listen to its clicks.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.mvc.form.FormView;

public class Control {

    private String key;
    protected FormView view;
    private final List<ClickListener> clickListeners = new ArrayList<>();

    /** Binds the control the host made from the form's metadata to its key and view. */
    public void bind(String key, FormView view) {
        this.key = key;
        this.view = view;
    }

    /** A control a plugin makes at run time takes its key and view itself. */
    public void setKey(String key) {
        this.key = key;
    }

    public void setView(IFormView view) {
        this.view = (FormView) view;
    }

    public String getKey() {
        return key;
    }

    /** The view the control is on. */
    public IFormView getView() {
        return view;
    }

    /** The data model of the form the control is on. */
    public IDataModel getModel() {
        return view.getModel();
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    /** The plugins of the last request are gone: their listeners go with them. */
    public void clearListeners() {
        clickListeners.clear();
    }

    /** The user clicks the control: beforeClick, then, unless a listener cancelled, click; false when cancelled. */
    public boolean click() {
        BeforeClickEvent before = new BeforeClickEvent(this);
        new ArrayList<>(clickListeners).forEach(listener -> listener.beforeClick(before));
        if (before.isCancel()) {
            return false;
        }
        EventObject evt = new EventObject(this);
        new ArrayList<>(clickListeners).forEach(listener -> listener.click(evt));
        return true;
    }
}
