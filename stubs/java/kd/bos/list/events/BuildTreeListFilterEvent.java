// Stand-in for the platform's event that builds a tree list's filter: the node in focus, and the filters plugins add for its rows.
package kd.bos.list.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class BuildTreeListFilterEvent extends EventObject {

    private final Object nodeId;
    private final List<QFilter> qFilters = new ArrayList<>();

    public BuildTreeListFilterEvent(Object source, Object nodeId) {
        super(source);
        this.nodeId = nodeId;
    }

    public Object getNodeId() {
        return nodeId;
    }

    public void addQFilter(QFilter filter) {
        qFilters.add(filter);
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
