// Stand-in for the platform's save service: saves records through the entity's operation (OperationServiceHelper) or straight to the host's store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public class SaveServiceHelper {

    /** Writes the records straight to the host's store. */
    public static void update(DynamicObject[] dataEntities) {
        for (DynamicObject row : dataEntities) {
            host.Host.current().store().save(row);
        }
    }

    /** Saves the records through the entity's operation of this key (a save unless its metadata gives another type). */
    public static OperationResult saveOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        return OperationServiceHelper.executeOperate(operationKey, entityNumber, dataEntities, option);
    }
}
