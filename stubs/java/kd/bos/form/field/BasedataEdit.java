// Stand-in for the platform's reference field control: its lookup list of the referred entity; the row picked becomes the field's value.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import host.Meta;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeF7ViewDetailEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;

public class BasedataEdit extends Control {

    private final List<BeforeF7SelectListener> f7Listeners = new ArrayList<>();
    private final List<AfterF7SelectListener> afterF7Listeners = new ArrayList<>();
    private final List<Consumer<BeforeF7ViewDetailEvent>> viewDetailListeners = new ArrayList<>();
    private boolean mustInput;

    /** The filter of the text typed into the lookup (none here: the host picks rows, it takes no typing). */
    public kd.bos.orm.query.QFilter getSearchFilter() {
        return null;
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        f7Listeners.add(listener);
    }

    public void addAfterF7SelectListener(AfterF7SelectListener listener) {
        afterF7Listeners.add(listener);
    }

    public void addBeforeF7ViewDetailListener(Consumer<BeforeF7ViewDetailEvent> listener) {
        viewDetailListeners.add(listener);
    }

    /** The field the control shows. */
    public String getFieldKey() {
        return getKey();
    }

    public IDataEntityProperty getProperty() {
        String key = getKey();
        return () -> key;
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
        afterF7Listeners.clear();
        viewDetailListeners.clear();
    }

    /**
     * The user opens the lookup: beforeF7Select, then the look-up list of the field's entity. The rows picked go to the close
     * callback a listener set; else they are set (a multi-valued field takes all, another the first) and afterF7Select follows.
     */
    public void f7() {
        ListShowParameter lookUp = new ListShowParameter();
        lookUp.setFormId(view.meta().lookups.getOrDefault(getKey(), "bos_listf7"));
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
        if (lookUpView != null && lookUp.getCloseCallBack() == null) {
            lookUpView.onReturn(data -> {
                ListSelectedRowCollection rows = (ListSelectedRowCollection) data;
                boolean multi = view.getModel().getValue(getKey()) instanceof DynamicObjectCollection;
                view.getModel().setValue(getKey(), multi ? rows.getPrimaryKeyValues() : rows.get(0).getPrimaryKeyValue());
                AfterF7SelectEvent after = new AfterF7SelectEvent(this, rows);
                new ArrayList<>(afterF7Listeners).forEach(l -> l.afterF7Select(after));
            });
        }
    }

    /** The user opens the record the field holds: unless a listener cancels, it opens for viewing in its entity's form. */
    public void viewDetail() {
        Object value = view.getModel().getValue(getKey());
        Object pkId = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
        BeforeF7ViewDetailEvent evt = new BeforeF7ViewDetailEvent(this, pkId);
        new ArrayList<>(viewDetailListeners).forEach(l -> l.accept(evt));
        if (evt.isCancel() || pkId == null) {
            return;
        }
        BillShowParameter detail = new BillShowParameter();
        detail.setFormId(Meta.entity(view.entityName()).refs.getOrDefault(getKey(), getKey()));
        detail.getOpenStyle().setShowType(ShowType.Modal);
        detail.setStatus(OperationStatus.VIEW);
        detail.setBillStatus(BillOperationStatus.VIEW);
        detail.setPkId(pkId);
        view.showForm(detail);
    }
}
