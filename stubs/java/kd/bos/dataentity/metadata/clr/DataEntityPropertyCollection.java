// Stand-in for the platform's properties of an entity: a plain list.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {

    /** The property of this name, or null. */
    public IDataEntityProperty get(String name) {
        return stream().filter(property -> property.getName().equals(name)).findFirst().orElse(null);
    }

    /** Whether a property of this name is among them. */
    public boolean containsKey(String name) {
        return get(name) != null;
    }
}
