// Stand-in for the platform's type of a data row: its entity's name and fields, from the host's entity metadata (host.Meta.Entity).
package kd.bos.dataentity.metadata.dynamicobject;

import host.Meta;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType {

    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The entity's fields as its metadata names them. */
    public DataEntityPropertyCollection getProperties() {
        DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
        for (String field : Meta.entity(name).fieldNames()) {
            properties.add(getProperty(field));
        }
        return properties;
    }

    /** A field of the entity, with its display name ("names") and default value ("defaults") from the entity's metadata. */
    public DynamicProperty getProperty(String field) {
        String displayName = Meta.entity(name).names.getOrDefault(field, field);
        return new DynamicProperty(field, displayName, Meta.entity(name).defaults.get(field)) {
            @Override
            public int getOrdinal() {
                return Meta.entity(name).fieldNames().indexOf(field);
            }
        };
    }

    /** Adds a field to the entity's type at run time (for every row of it, as the platform's type is shared). */
    public void registerSimpleProperty(DynamicProperty property) {
        if (!Meta.entity(name).fieldNames().contains(property.getName())) {
            Meta.entity(name).fields.add(property.getName());
        }
    }

    /** Adds a field of this value type and default to the type (as registerSimpleProperty). */
    public void registerProperty(String name, Class<?> type, Object defaultValue, boolean readOnly) {
        registerSimpleProperty(new DynamicProperty(name, name, defaultValue));
    }

    /** Adds a field to the type (as registerSimpleProperty). */
    public void addProperty(DynamicProperty property) {
        registerSimpleProperty(property);
    }
}
