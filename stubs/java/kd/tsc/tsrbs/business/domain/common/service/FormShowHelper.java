// Stand-in for the base-service application's helper that builds show parameters: a list form of a bill form shown in a container.
package kd.tsc.tsrbs.business.domain.common.service;

import java.util.Map;

import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;

public class FormShowHelper {

    /** The parameter of a base-data or bill form, its record (pkId, may be null) shown that way, with these custom parameters. */
    public static kd.bos.base.BaseShowParameter createBaseFormShowParameter(String formId, Object pkId, ShowType showType, Map<String, Object> params) {
        kd.bos.base.BaseShowParameter parameter = new kd.bos.base.BaseShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        parameter.getOpenStyle().setShowType(showType);
        if (params != null) {
            parameter.getCustomParams().putAll(params);
        }
        return parameter;
    }

    /** The parameter of a form shown that way in the target control, with these custom parameters. */
    public static kd.bos.form.FormShowParameter createFormShowParameter(String formId, String targetKey, ShowType showType,
            Map<String, Object> params) {
        kd.bos.form.FormShowParameter parameter = new kd.bos.form.FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        parameter.getOpenStyle().setTargetKey(targetKey);
        if (params != null) {
            parameter.getCustomParams().putAll(params);
        }
        return parameter;
    }

    /** The parameter of a list form showing a bill form's records, shown that way in the target control, with these custom parameters. */
    public static ListShowParameter createListFormShowParameter(String listFormId, String targetKey, String billFormId, ShowType showType,
            Map<String, Object> params) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(listFormId);
        parameter.setBillFormId(billFormId);
        parameter.getOpenStyle().setShowType(showType);
        parameter.getOpenStyle().setTargetKey(targetKey);
        if (params != null) {
            parameter.getCustomParams().putAll(params);
        }
        return parameter;
    }
}
