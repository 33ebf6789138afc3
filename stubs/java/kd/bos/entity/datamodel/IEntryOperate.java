// Stand-in for the platform's entry operations of a data model: the rows of its entries, the row in focus, their count.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IEntryOperate {

    DynamicObject getEntryRowEntity(String entryKey, int rowIndex);

    int getEntryCurrentRowIndex(String entryKey);

    int getEntryRowCount(String entryKey);
}
