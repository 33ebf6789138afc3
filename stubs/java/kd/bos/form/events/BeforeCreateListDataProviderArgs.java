// Stand-in for the platform's event in which a list plugin may hand the list its own data provider.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.mvc.list.ListDataProvider;

public class BeforeCreateListDataProviderArgs extends EventObject {

    private ListDataProvider listDataProvider;

    public BeforeCreateListDataProviderArgs(Object source) {
        super(source);
    }

    public ListDataProvider getListDataProvider() {
        return listDataProvider;
    }

    public void setListDataProvider(ListDataProvider listDataProvider) {
        this.listDataProvider = listDataProvider;
    }
}
