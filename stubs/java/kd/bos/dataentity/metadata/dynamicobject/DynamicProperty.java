// Stand-in for the platform's property of an entity: its name, the name the form shows for it and its default value (the entity metadata's "names" and "defaults").
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {

    private String name;
    private String displayName;
    private Object defaultValue;

    public DynamicProperty() {
    }

    public DynamicProperty(String name, String displayName, Object defaultValue) {
        this.name = name;
        this.displayName = displayName;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public LocaleString getDisplayName() {
        return new LocaleString(displayName == null ? name : displayName);
    }

    /** The value a new row starts with; null where there is none. */
    public Object getDefaultValue() {
        return defaultValue;
    }
}
