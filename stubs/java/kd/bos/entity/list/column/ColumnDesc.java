// Stand-in for the platform's plain list column: what a list hands packageData as the column of a cell.
package kd.bos.entity.list.column;

public class ColumnDesc extends AbstractColumnDesc {

    public ColumnDesc(String fieldKey) {
        super(fieldKey);
    }
}
