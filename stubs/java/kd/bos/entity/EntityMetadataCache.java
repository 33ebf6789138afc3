// Stand-in for the platform's entity metadata cache: an entity's metadata as the host reads it.
package kd.bos.entity;

import host.Meta;

public class EntityMetadataCache {

    public static Meta.Entity getDataEntityType(String entityName) {
        return Meta.entity(entityName);
    }
}
