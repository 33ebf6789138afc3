// Stand-in for the platform's base data model: batch creation of entry rows.
package kd.bos.entity.datamodel;

public abstract class AbstractFormDataModel implements IDataModel {

    public abstract void batchCreateNewEntryRow(String entryKey, TableValueSetter valueSetter);

    /** Drops the entry rows that hold no value. */
    public abstract void clearNoDataRow();
}
