// Stand-in for the platform's event of a clicked toolbar item: the item and the operation it runs (null for none).
package kd.bos.form.control.events;

import java.util.EventObject;

public class ItemClickEvent extends EventObject {

    private final String itemKey;
    private final String operationKey;

    public ItemClickEvent(Object source, String itemKey, String operationKey) {
        super(source);
        this.itemKey = itemKey;
        this.operationKey = operationKey;
    }

    public String getItemKey() {
        return itemKey;
    }

    public String getOperationKey() {
        return operationKey;
    }
}
