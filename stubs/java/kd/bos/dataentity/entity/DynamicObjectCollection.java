// Stand-in for the platform's collection of data rows: a plain list.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(Collection<DynamicObject> rows) {
        super(rows);
    }

    /** An empty collection of the same kind as another (its row type and owner): here, a plain list. */
    public DynamicObjectCollection(Object dynamicObjectType, Object parent) {
    }

    public Object getDynamicObjectType() {
        return null;
    }

    public Object getParent() {
        return null;
    }
}
