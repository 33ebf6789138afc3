// Stand-in for the platform's list data provider: the list's entity rows from the host's store, filtered and ordered.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import host.Host;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListField;
import kd.bos.orm.query.QFilter;

public class ListDataProvider {

    private String entityName;
    private List<QFilter> filters = new ArrayList<>();
    private String orderBy;
    private final List<ListField> listFields = new ArrayList<>();

    /** The list hands its entity, filters and order to the provider before it asks for data. */
    public void setQuery(String entityName, List<QFilter> filters, String orderBy) {
        this.entityName = entityName;
        this.filters = filters;
        this.orderBy = orderBy;
    }

    /** The type of the list's entity. */
    public kd.bos.entity.MainEntityType getEntityType() {
        return new kd.bos.entity.MainEntityType(entityName);
    }

    /** The fields the list loads; the host's rows carry them all. */
    public List<ListField> getListFields() {
        return listFields;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        List<kd.bos.dataentity.entity.DynamicObject> rows = Host.current().store().query(entityName, filters, orderBy);
        // The page's rows are of the list's entity type.
        DynamicObjectCollection page = new DynamicObjectCollection(new kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType(entityName), null);
        page.addAll(rows.subList(Math.min(start, rows.size()), (int) Math.min(rows.size(), (long) start + limit)));
        return page;
    }
}
