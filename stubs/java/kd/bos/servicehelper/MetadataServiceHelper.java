// Stand-in for the platform's metadata service: an entity's type from the host's entity metadata.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;

public class MetadataServiceHelper {

    /** The type of the entity (or form) of that number: its fields, display names and default values. */
    public static MainEntityType getDataEntityType(String number) {
        return new MainEntityType(number);
    }
}
