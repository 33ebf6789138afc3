// Stand-in for the base-service application's helper that prepares the platform's operation-result box.
package kd.tsc.tsrbs.common.utils;

import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;

public class GenerateFormShowParamUtils {

    public static FormShowParameter generateBosOperationResultFormShowParam(String title, List<String> messages, boolean success) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_operationresult");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("title", title);
        parameter.setCustomParam("messages", messages);
        parameter.setCustomParam("success", success);
        return parameter;
    }

    /** The operation-result box with one text of messages. */
    public static FormShowParameter generateBosOperationResultFormShowParam(String title, String message, boolean success) {
        return generateBosOperationResultFormShowParam(title, List.of(message), success);
    }

    /** The parameter of a form with these custom parameters, shown this way, answering closeCallBack when closed. */
    public static FormShowParameter generateFormShowParameter(String formId, boolean showTitle, java.util.Map<String, Object> customParams,
            ShowType showType, kd.bos.form.CloseCallBack closeCallBack) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setShowTitle(showTitle);
        parameter.setCustomParams(customParams);
        parameter.getOpenStyle().setShowType(showType);
        parameter.setCloseCallBack(closeCallBack);
        return parameter;
    }

    /** The parameter of a modal look-up list (formId, e.g. bos_listf7) of a bill form's records. */
    public static ListShowParameter listShowParameterF7(String billFormId, String formId, String caption, boolean multiSelect,
            boolean showApproved, boolean lookUp) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(formId);
        parameter.setBillFormId(billFormId);
        parameter.setCaption(caption);
        parameter.setMultiSelect(multiSelect);
        parameter.setLookUp(lookUp);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        return parameter;
    }
}
