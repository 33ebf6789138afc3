// Stand-in for the platform's event before a list page is formatted: the page's rows.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class BeforePackageDataEvent extends EventObject {

    private final DynamicObjectCollection pageData;

    public BeforePackageDataEvent(Object source, DynamicObjectCollection pageData) {
        super(source);
        this.pageData = pageData;
    }

    public DynamicObjectCollection getPageData() {
        return pageData;
    }
}
