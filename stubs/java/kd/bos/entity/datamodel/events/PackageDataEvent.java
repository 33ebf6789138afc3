// Stand-in for the platform's event that formats one cell of a list: its column (the source), its row and the value shown.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;

public class PackageDataEvent extends EventObject {

    private final DynamicObject rowData;
    private Object formatValue;

    public PackageDataEvent(Object column, DynamicObject rowData, Object formatValue) {
        super(column);
        this.rowData = rowData;
        this.formatValue = formatValue;
    }

    public DynamicObject getRowData() {
        return rowData;
    }

    public Object getFormatValue() {
        return formatValue;
    }

    public void setFormatValue(Object formatValue) {
        this.formatValue = formatValue;
    }
}
