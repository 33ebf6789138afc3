// Stand-in for the platform's list filter event: the list's filters, the plugins' own filters and the order.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent extends EventObject {

    private final List<QFilter> qFilters = new ArrayList<>();
    private final List<QFilter> customQFilters = new ArrayList<>();
    private String orderBy;
    private String fieldName;
    private QFilter mainOrgQFilter;

    public SetFilterEvent(Object source) {
        super(source);
    }

    /** The event of a filter column's items: the column's field. */
    public SetFilterEvent(Object source, String fieldName) {
        super(source);
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setCustomQFilters(List<QFilter> filters) {
        customQFilters.clear();
        customQFilters.addAll(filters);
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    public void addCustomQFilter(QFilter filter) {
        customQFilters.add(filter);
    }

    /** The list's data-permission filters: the host's lists check none, so the given ones are kept only. */
    public void setDataPermQFilters(List<QFilter> filters) {
    }

    /** The filter of the list's main org: the host adds it to the list's filters. */
    public void setMainOrgQFilter(QFilter filter) {
        mainOrgQFilter = filter;
    }

    public QFilter getMainOrgQFilter() {
        return mainOrgQFilter;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
}
