// Stand-in for the platform's event that builds a tree list's filter: the node in focus, and the filters plugins add for its rows.
package kd.bos.list.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class BuildTreeListFilterEvent extends EventObject {

    private final Object nodeId;
    private final List<QFilter> qFilters = new ArrayList<>();
    private boolean cancel;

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

    /** A plugin cancels the platform's own filter of the node: the rows are those of the plugins' filters. */
    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public boolean isCancel() {
        return cancel;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
