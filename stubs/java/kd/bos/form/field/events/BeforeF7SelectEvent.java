// Stand-in for the platform's event before a reference field's lookup list opens: the field, the list's filters and parameters.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.control.Control;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class BeforeF7SelectEvent extends EventObject {

    private ListShowParameter formShowParameter;
    private final List<QFilter> customQFilters = new ArrayList<>();
    private boolean cancel;

    public BeforeF7SelectEvent(Object source, ListShowParameter formShowParameter) {
        super(source);
        this.formShowParameter = formShowParameter;
    }

    /** The field whose look-up opens: the field control's key. */
    public IDataEntityProperty getProperty() {
        String key = ((Control) getSource()).getKey();
        return () -> key;
    }

    /** How the look-up was asked for: the user clicked the field's button ("click"). */
    public String getSourceMethod() {
        return "click";
    }

    public ListShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    /** The look-up opens with these parameters instead (a list's). */
    public void setFormShowParameter(kd.bos.form.FormShowParameter formShowParameter) {
        this.formShowParameter = (ListShowParameter) formShowParameter;
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    /** The list's filters become these. */
    public void setCustomQFilters(List<QFilter> filters) {
        customQFilters.clear();
        customQFilters.addAll(filters);
    }

    public void addCustomQFilter(QFilter filter) {
        customQFilters.add(filter);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
