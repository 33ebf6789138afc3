// Stand-in for the platform's event before a filter column's lookup list opens: its field, the list form, its filters and parameters.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public class BeforeFilterF7SelectEvent extends EventObject {

    private final String fieldName;
    private String billFormId;
    private final List<QFilter> qfilters = new ArrayList<>();
    private final Map<String, Object> customParams = new HashMap<>();
    private boolean cancel;

    public BeforeFilterF7SelectEvent(Object source, String fieldName) {
        super(source);
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public List<QFilter> getQfilters() {
        return qfilters;
    }

    /** The look-up list's filters, instead of those set so far. */
    public void setQfilters(List<QFilter> filters) {
        qfilters.clear();
        qfilters.addAll(filters);
    }

    /** One more filter of the look-up list. */
    public void addCustomQFilter(QFilter filter) {
        qfilters.add(filter);
    }

    public void addCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    /** Adds custom parameters to the look-up's show parameter. */
    public void setCustomParams(Map<String, Object> params) {
        params.forEach(this::addCustomParam);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
