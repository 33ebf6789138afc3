// Stand-in for the platform's operation service called in-process: runs an entity's operation on records as the operation service helper does.
package kd.bos.service.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class OperationServiceImpl {

    /** Runs the operation on the stored records of these primary keys. */
    public OperationResult localInvokeOperation(String operationKey, String entityNumber, Object[] pkIds, OperateOption option) {
        return OperationServiceHelper.executeOperate(operationKey, entityNumber, pkIds, option);
    }
}
