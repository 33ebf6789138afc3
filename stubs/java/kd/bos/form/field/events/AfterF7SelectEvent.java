// Stand-in for the platform's event after the rows picked in a reference field's look-up were set to the field.
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class AfterF7SelectEvent extends EventObject {

    private final ListSelectedRowCollection listSelectedRowCollection;

    public AfterF7SelectEvent(Object source, ListSelectedRowCollection listSelectedRowCollection) {
        super(source);
        this.listSelectedRowCollection = listSelectedRowCollection;
    }

    public ListSelectedRowCollection getListSelectedRowCollection() {
        return listSelectedRowCollection;
    }
}
