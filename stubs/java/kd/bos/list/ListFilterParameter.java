// Stand-in for the platform's list filter parameter: the filters an opener puts on the list it shows, and its order.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter {

    private final List<QFilter> qFilters = new ArrayList<>();
    private String orderBy;

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void setQFilters(List<QFilter> filters) {
        qFilters.clear();
        qFilters.addAll(filters);
    }

    public void setFilter(QFilter filter) {
        qFilters.clear();
        qFilters.add(filter);
    }

    /** The order of the rows ("field [ASC|DESC], ..."), where the list's plugins set none. */
    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
}
