// Stand-in for the platform's business data service: whole rows of the host's store, references read as rows.
package kd.bos.servicehelper;

import host.Host;
import kd.bos.dataentity.entity.DynamicObject;

public class BusinessDataServiceHelper {

    /** The whole row of this primary key of the entity, or null where there is none. */
    public static DynamicObject loadSingle(Object pk, String entityName) {
        return Host.current().store().find(entityName, pk);
    }
}
