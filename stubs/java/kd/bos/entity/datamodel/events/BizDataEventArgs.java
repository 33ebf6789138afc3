// Stand-in for the platform's event that makes a form's new data: a plugin may hand its own data row, which the model then holds.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;

public class BizDataEventArgs extends EventObject {

    private DynamicObject dataEntity;

    public BizDataEventArgs(Object source) {
        super(source);
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }
}
