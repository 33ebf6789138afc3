// Stand-in for the platform's list plugin base: the list events and the user's selected rows.
package kd.bos.list.plugin;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.list.ListView;

public class AbstractListPlugin extends AbstractFormPlugin {

    public ListSelectedRowCollection getSelectedRows() {
        return ((ListView) getView()).getSelectedRows();
    }

    public void setFilter(SetFilterEvent e) {
    }

    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
    }

    public void packageData(PackageDataEvent e) {
    }
}
