// Stand-in for the platform's mapping of an import file's columns to the entity's fields: each column's field and, for a reference, the property it is looked up by.
package kd.bos.form.plugin.impt;

import java.util.HashMap;
import java.util.Map;

public class ImportEntityMapping {

    private final HashMap<String, ColInfo> cols = new HashMap<>();

    /** Field to its column. */
    public Map<String, ColInfo> getCols() {
        return cols;
    }

    /** One column: the property of the referred entity its texts are (e.g. number); null for a plain value. */
    public static class ColInfo {

        private final String basedataProp;

        public ColInfo(String basedataProp) {
            this.basedataProp = basedataProp;
        }

        public String getBasedataProp() {
            return basedataProp;
        }
    }
}
