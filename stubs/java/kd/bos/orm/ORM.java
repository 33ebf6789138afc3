// Stand-in for the platform's ORM: ids come from the host's id service.
package kd.bos.orm;

import kd.bos.id.ID;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    /** A new id for a row of the entity. */
    public long genLongId(String entityName) {
        return ID.genLongId();
    }
}
