/*
 * Fills a result dialog from parameters passed by the opener: a title, an error text shown in the
 * "content" field, and flags and ids used by its two buttons. afterCreateNewData turns errorMsg,
 * which is either a list of strings or a single string, into lines separated by the platform line
 * separator, and stores the operationresult parameter in the page cache. The more button opens a
 * modal operation-result form that carries the pkNumbers parameter. The OK button hands
 * successPkIds back to the opener and closes.
 */
package kd.tsc.tsirm.formplugin.web.appfile.operation;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;

public class AppFileOpResultPlugin extends AbstractFormPlugin {

    private static final String BTN_MORE = "btnmore";
    private static final String BTN_OK = "btnok";

    @Override
    public void registerListener(EventObject eventObject) {
        addClickListeners(new String[]{BTN_MORE, BTN_OK});
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        Label label = (Label) this.getControl("ftitle");
        label.setText((String) parameter.getCustomParam("title"));
        Object errObj = parameter.getCustomParam("errorMsg");
        // With no errorMsg, the content field and the more button are left untouched.
        if (errObj != null) {
            String val = "";
            // Each list element is cast to String and followed by a line separator, so ["a","b"]
            // gives "a", newline, "b", newline; an empty list leaves val as "".
            if (errObj instanceof List) {
                List<Object> list = (List)errObj;
                StringBuilder valSBuilder = new StringBuilder();
                for (Object o : list) {
                    String text = (String)o;
                    val = valSBuilder.append(text).append(System.lineSeparator()).toString();
                }
            } else {
                String errStr = (String)errObj;
                val = extractMessage(errStr);
            }
            this.getModel().setValue("content", val);
            // The more button stays visible only when hasMore is Boolean.TRUE; a missing or false
            // value hides it.
            if (Boolean.TRUE != parameter.getCustomParam("hasMore")) {
                this.getView().setVisible(Boolean.FALSE, new String[]{BTN_MORE});
            }
        }

        this.getPageCache().put("operationresult", (String)parameter.getCustomParam("operationresult"));
    }

    private String extractMessage(String errStr) {
        int index = errStr.indexOf(62);
        // When the character with code 62 opens the string, the string is returned unchanged. When
        // that character is absent, indexOf gives -1, so the whole string is split on "<br/>".
        if (index == 0) {
            return errStr;
        }
        // Keeps only the text after the first '>' and splits on "<br/>"; every piece is kept, as in
        // JudgeOperationResultPlugin.
        String[] lines = StringUtils.substring(errStr, errStr.indexOf(62) + 1).split("<br/>");
        // Pieces are joined with the line separator and nothing is added after the last, so
        // "x<br/>y" after the marker becomes two lines.
        StringBuilder val = new StringBuilder();
        val.append(lines[0]);
        for (int i = 1; i < lines.length; ++i) {
            val.append(System.lineSeparator());
            val.append(lines[i]);
        }
        return val.toString();
    }

    @Override
    public void click(EventObject evt) {
        FormShowParameter param = this.getView().getFormShowParameter();
        String key = ((Control) evt.getSource()).getKey();
        if (BTN_MORE.equals(key)) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setFormId("ide_showoperationresult");
            parameter.setCustomParam("pkNumbers", param.getCustomParam("pkNumbers"));
            parameter.setCustomParam("operateName", ResManager.loadKDString("操作校验", "AppFileOpResultPlugin_0", "tsc-tsirm-formplugin", new Object[0]));
            this.getView().showForm(parameter);
        } else if (BTN_OK.equals(key)) {
            // Data is returned before close so that the opener receives successPkIds in its close
            // callback.
            this.getView().returnDataToParent(param.getCustomParam("successPkIds"));
            this.getView().close();
        }
    }
}
