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
}
