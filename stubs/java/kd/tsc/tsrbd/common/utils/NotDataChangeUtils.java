// Stand-in for the base-data application's helper that keeps display fields out of a form's unsaved changes.
package kd.tsc.tsrbd.common.utils;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.mvc.FormDataModel;

public class NotDataChangeUtils {

    /** The values set in these fields no longer count as changes of the form's data. */
    public static void setPropertyNotDataChanged(IDataModel model, String[] keys) {
        for (String key : keys) {
            ((FormDataModel) model).notChanged(key);
        }
    }
}
