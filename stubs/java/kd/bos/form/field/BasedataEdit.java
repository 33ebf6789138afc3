// Stand-in for the platform's reference field control: its lookup list of the referred entity; the row picked becomes the field's value.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import host.Meta;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;

public class BasedataEdit extends Control {

    private final List<BeforeF7SelectListener> f7Listeners = new ArrayList<>();
    private boolean mustInput;

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        f7Listeners.add(listener);
    }

    /** Whether the field must be filled (the user sees it marked). */
    public void setMustInput(boolean mustInput) {
        if (this.mustInput != mustInput) {
            this.mustInput = mustInput;
            view.say(getKey() + (mustInput ? " must be entered" : " may be left empty"));
        }
    }

    @Override
    public void clearListeners() {
        super.clearListeners();
        f7Listeners.clear();
    }

    /** The user opens the lookup: beforeF7Select, then the look-up list of the field's entity; the first row picked is set. */
    public void f7() {
        ListShowParameter lookUp = new ListShowParameter();
        lookUp.setFormId("bos_listf7");
        lookUp.setBillFormId(Meta.entity(view.entityName()).refs.getOrDefault(getKey(), getKey()));
        lookUp.setLookUp(true);
        lookUp.getOpenStyle().setShowType(ShowType.Modal);
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(this, lookUp);
        new ArrayList<>(f7Listeners).forEach(l -> l.beforeF7Select(evt));
        if (evt.isCancel()) {
            return;
        }
        lookUp.getListFilterParameter().getQFilters().addAll(evt.getCustomQFilters());
        FormView lookUpView = view.openChild(lookUp);
        if (lookUpView != null) {
            lookUpView.onReturn(data -> view.getModel().setValue(getKey(), ((ListSelectedRowCollection) data).get(0).getPrimaryKeyValue()));
        }
    }
}
