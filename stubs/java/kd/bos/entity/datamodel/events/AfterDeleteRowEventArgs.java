// Stand-in for the platform's event after rows of an entry are deleted: the entry and the indexes of the rows deleted.
package kd.bos.entity.datamodel.events;

public class AfterDeleteRowEventArgs {

    private final String entryKey;
    private final int[] rowIndexs;

    public AfterDeleteRowEventArgs(String entryKey, int[] rowIndexs) {
        this.entryKey = entryKey;
        this.rowIndexs = rowIndexs;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public int[] getRowIndexs() {
        return rowIndexs;
    }
}
