// Stand-in for the platform's selected list rows; serialized as the JSON list of their primary keys.
package kd.bos.entity.datamodel;

import java.util.ArrayList;

import com.alibaba.fastjson.JSON;

public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {

    public Object[] getPrimaryKeyValues() {
        return stream().map(ListSelectedRow::getPrimaryKeyValue).toArray();
    }

    public String serialize() {
        return JSON.toJSONString(getPrimaryKeyValues());
    }

    public static ListSelectedRowCollection deSerialize(String text) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        JSON.parseArray(text).forEach(pk -> rows.add(new ListSelectedRow(pk)));
        return rows;
    }
}
