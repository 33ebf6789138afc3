// Stand-in for the platform's data model of a form: its data row and entry rows, values set on them and whether they changed.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public interface IDataModel extends IEntryOperate {

    Object getValue(String key);

    /** A field's value in a row of its entry. */
    Object getValue(String key, int rowIndex);

    void setValue(String key, Object value);

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntries);

    boolean getDataChanged();

    void setDataChanged(boolean changed);

    String getChangeDesc();

    DynamicObject getEntryRowEntity(String entryKey, int rowIndex);

    /** Values set from here to endInit fire no propertyChanged. */
    void beginInit();

    /** Makes new data for the form in place of what it holds. */
    void createNewData();

    void endInit();

    void deleteEntryData(String entryKey);

    /** Deletes one row of an entry. */
    void deleteEntryRow(String entryKey, int rowIndex);

    int[] batchCreateNewEntryRow(String entryKey, int rowCount);

    void setValue(String key, Object value, int rowIndex);

    int getEntryCurrentRowIndex(String entryKey);

    /** Whether the form's data is there (false while new data is being made). */
    boolean isDataLoaded();

    /** The type of the form's data: its entity's fields. */
    MainEntityType getDataEntityType();

    /** A field of the form's data, with its display name. */
    IDataEntityProperty getProperty(String key);

    /** The model keeps the change state of its data row (DataEntityState) as the data's changes. */
    void updateCache();

    /** The rows of an entry. */
    DynamicObjectCollection getEntryEntity(String entryKey);
}
