// Stand-in for the platform's one change of a field: old and new value and the entry row.
package kd.bos.entity.datamodel.events;

public class ChangeData {

    private final Object oldValue;
    private final Object newValue;
    private final int rowIndex;

    public ChangeData(Object oldValue, Object newValue, int rowIndex) {
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.rowIndex = rowIndex;
    }

    private kd.bos.dataentity.entity.DynamicObject dataEntity;

    /** The entry row whose field changed (null for a field of the form's data). */
    public kd.bos.dataentity.entity.DynamicObject getDataEntity() {
        return dataEntity;
    }

    public void setDataEntity(kd.bos.dataentity.entity.DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }

    public int getRowIndex() {
        return rowIndex;
    }
}
