// Stand-in for the platform's type of a data row: its entity's name and fields, from the host's entity metadata (host.Meta.Entity).
package kd.bos.dataentity.metadata.dynamicobject;

import host.Meta;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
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

    /** A field of the entity, with its display name from the entity's metadata ("names"). */
    public IDataEntityProperty getProperty(String field) {
        String displayName = Meta.entity(name).names.getOrDefault(field, field);
        return new IDataEntityProperty() {
            @Override
            public String getName() {
                return field;
            }

            @Override
            public LocaleString getDisplayName() {
                return new LocaleString(displayName);
            }
        };
    }
}
