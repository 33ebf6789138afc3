// Stand-in for the base-service application's list filter helper: clears a filter column's values when the user searches.
package kd.tsc.tsrbs.business.domain.common.service;

import java.util.List;

import kd.bos.filter.FilterContainer;
import kd.bos.form.events.FilterContainerSearchClickArgs;

public class ListFilterCommonHelper {

    /** A common filter column's items become the rows of the entity that pass the filters: their value field and name. */
    public static void generalCommonColumnInit(kd.bos.filter.CommonFilterColumn column, kd.bos.orm.query.QFilter[] filters, String entity,
            String valueField) {
        List<kd.bos.form.field.ComboItem> items = new java.util.ArrayList<>();
        for (kd.bos.dataentity.entity.DynamicObject row : new kd.hr.hbp.business.servicehelper.HRBaseServiceHelper(entity)
                .queryOriginalArray(valueField + ",name", filters)) {
            items.add(new kd.bos.form.field.ComboItem(new kd.bos.dataentity.entity.LocaleString(row.getString("name")), row.getString(valueField)));
        }
        column.setComboItems(items);
    }

    /** The column of this field (as filtered, e.g. "workcity.id") loses its chosen values: the search goes on without it. */
    public static void clearCustomFilterOnSearchClick(FilterContainerSearchClickArgs args, String fieldName) {
        ((FilterContainer) args.getSource()).choose(fieldName, List.of());
    }
}
