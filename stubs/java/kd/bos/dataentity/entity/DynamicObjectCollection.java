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

    public Object getParent() {
        return parent;
    }
}
