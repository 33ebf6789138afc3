// Stand-in for the platform's event that a field's value changed: the field and its old and new values.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

public class PropertyChangedArgs extends EventObject {

    private final Property property;
    private final ChangeData[] changeSet;

    public PropertyChangedArgs(String name, Object oldValue, Object newValue, int rowIndex) {
        super(name);
        this.property = new Property(name);
        this.changeSet = new ChangeData[] {new ChangeData(oldValue, newValue, rowIndex)};
    }

    public Property getProperty() {
        return property;
    }

    public ChangeData[] getChangeSet() {
        return changeSet;
    }

    /** The changed field. */
    public static class Property {

        private final String name;

        Property(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
