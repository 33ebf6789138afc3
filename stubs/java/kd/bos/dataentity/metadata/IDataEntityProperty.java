// Stand-in for the platform's property (field) of an entity: its name and the name the form shows for it.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {

    String getName();

    /** The field's place among its entity's fields (-1 where it has none). */
    default int getOrdinal() {
        return -1;
    }

    /** The field's display name: its name where the entity's metadata gives none. */
    default LocaleString getDisplayName() {
        return new LocaleString(getName());
    }
}
