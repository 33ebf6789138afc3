// Stand-in for the platform's arguments of an operation's transaction end: the operation and the records it worked on.
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class EndOperationTransactionArgs {

    private final String operationKey;
    private final DynamicObject[] dataEntities;

    public EndOperationTransactionArgs(String operationKey, DynamicObject[] dataEntities) {
        this.operationKey = operationKey;
        this.dataEntities = dataEntities;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public DynamicObject[] getDataEntities() {
        return dataEntities;
    }
}
