// Stand-in for the platform's collection of data rows: a plain list, with the type of its rows where known.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private DynamicObjectType type;
    private Object parent;

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(Collection<DynamicObject> rows) {
        super(rows);
    }

    /** An empty collection of a row type and owner. */
    public DynamicObjectCollection(DynamicObjectType dynamicObjectType, Object parent) {
        this.type = dynamicObjectType;
        this.parent = parent;
    }

    /** The type of its rows, where it was made with one. */
    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    /**
     * A new row added at the end, of the collection's type; an empty collection a row gave for a field it had no rows of joins
     * that row now.
     */
    public DynamicObject addNew() {
        String name = type != null ? type.getName() : isEmpty() ? null : get(0).entityName();
        DynamicObject row = new DynamicObject(name);
        add(row);
        if (parent instanceof DynamicObject && name != null && name.startsWith(((DynamicObject) parent).entityName() + ".")) {
            String field = name.substring(((DynamicObject) parent).entityName().length() + 1);
            if (!(((DynamicObject) parent).values().get(field) instanceof DynamicObjectCollection)) {
                ((DynamicObject) parent).set(field, this);
            }
        }
        return row;
    }

    public Object getParent() {
        return parent;
    }
}
