// Stand-in for the base-service application's helper that prepares the platform's operation-result box.
package kd.tsc.tsrbs.common.utils;

import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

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
}
