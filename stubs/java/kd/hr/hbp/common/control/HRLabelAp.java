// Stand-in for the HR base platform's label metadata builder: a LabelAp of a key, made at run time.
package kd.hr.hbp.common.control;

import kd.bos.metadata.form.control.LabelAp;

public class HRLabelAp {

    public static class Builder {

        private final String key;

        public Builder(String key) {
            this.key = key;
        }

        public LabelAp build() {
            LabelAp label = new LabelAp();
            label.setKey(key);
            return label;
        }
    }
}
