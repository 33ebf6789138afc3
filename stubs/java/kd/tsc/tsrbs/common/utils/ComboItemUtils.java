// Stand-in for the base-service application's combo helper: combo items from an enum's getCode/getValue.
package kd.tsc.tsrbs.common.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.ComboItem;

public class ComboItemUtils {

    /** One item per constant: its code as value, its value as caption. */
    public static <E extends Enum<E>> List<ComboItem> setComboItem(E[] constants) {
        List<ComboItem> items = new ArrayList<>();
        for (E constant : constants) {
            items.add(item(constant));
        }
        return items;
    }

    /** The items with the constant's item added where no item has its code. */
    public static <E extends Enum<E>> List<ComboItem> setComboItem(E constant, List<ComboItem> items) {
        if (constant != null) {
            ComboItem item = item(constant);
            if (items.stream().noneMatch(one -> item.getValue().equals(one.getValue()))) {
                items.add(item);
            }
        }
        return items;
    }

    private static ComboItem item(Enum<?> constant) {
        try {
            ComboItem item = new ComboItem();
            item.setValue(String.valueOf(constant.getClass().getMethod("getCode").invoke(constant)));
            item.setCaption(new LocaleString(String.valueOf(constant.getClass().getMethod("getValue").invoke(constant))));
            return item;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
