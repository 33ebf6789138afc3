// Stand-in for the platform's data of an entry grid: the grid's rows as the client shows them.
package kd.bos.form.control;

import kd.bos.dataentity.entity.DynamicObject;

public class EntryData {

    private final DynamicObject[] rows;

    public EntryData(DynamicObject[] rows) {
        this.rows = rows;
    }

    public DynamicObject[] getDataEntitys() {
        return rows;
    }
}
