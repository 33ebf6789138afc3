// Stand-in for the platform's one row of an import file: its values by field (a reference as {"importprop": PROP, PROP: text}) and the file's column mapping.
package kd.bos.form.plugin.impt;

import com.alibaba.fastjson.JSONObject;

public class ImportBillData {

    private final JSONObject data;
    private final ImportEntityMapping entityMapping;

    public ImportBillData(JSONObject data, ImportEntityMapping entityMapping) {
        this.data = data;
        this.entityMapping = entityMapping;
    }

    public JSONObject getData() {
        return data;
    }

    public ImportEntityMapping getEntityMapping() {
        return entityMapping;
    }
}
