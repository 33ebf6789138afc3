// Stand-in for the platform's event that a field's value changed: the field and its old and new values.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.LocaleString;

public class PropertyChangedArgs extends EventObject {

    private final Property property;
    private final ChangeData[] changeSet;

    public PropertyChangedArgs(String name, Object oldValue, Object newValue, int rowIndex) {
        this(name, name, oldValue, newValue, rowIndex);
    }

    /** A change of a field that the form shows under a display name. */
    public PropertyChangedArgs(String name, String displayName, Object oldValue, Object newValue, int rowIndex) {
        super(name);
        this.property = new Property(name, displayName);
        this.changeSet = new ChangeData[] {new ChangeData(oldValue, newValue, rowIndex)};
    }

    public Property getProperty() {
        return property;
    }

    public ChangeData[] getChangeSet() {
        return changeSet;
    }

    /** The changed field. */
    public static class Property implements kd.bos.dataentity.metadata.IDataEntityProperty {

        private final String name;
        private final String displayName;

        Property(String name, String displayName) {
            this.name = name;
            this.displayName = displayName;
        }

        public String getName() {
            return name;
        }

        public LocaleString getDisplayName() {
            return new LocaleString(displayName);
        }
    }
}
