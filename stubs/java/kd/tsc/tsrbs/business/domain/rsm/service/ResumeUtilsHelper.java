// Stand-in for the base-service application's resume page helper: the error tip of a resume field.
package kd.tsc.tsrbs.business.domain.rsm.service;

import kd.bos.form.FieldTip;

public class ResumeUtilsHelper {

    /** An error tip with this text on the field. */
    public static FieldTip createFieldTip(String message, String fieldKey) {
        return new FieldTip(fieldKey, message);
    }
}
