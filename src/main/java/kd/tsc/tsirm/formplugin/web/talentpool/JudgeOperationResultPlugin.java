/*
 * Fills a message dialog from its custom parameters, trims its button panels to the requested
 * option set, and on confirm hands a small map back to its parent and closes. afterCreateNewData
 * writes the title and the error text, which may arrive as a list of lines or as one HTML string
 * broken by <br/> tags. afterBindData then hides one of the two button panels, and click reacts to
 * the confirm button only.
 */
package kd.tsc.tsirm.formplugin.web.talentpool;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;

public class JudgeOperationResultPlugin extends AbstractFormPlugin {

    private static final String BTN_MORE = "btnmore";
    private static final String BTN_DETERMINE = "btn_determine";
    private static final String HASMORE = "hasMore";
    private static final String FLEX_OPTIONS_OKCANCEL = "flexpanelap7";
    private static final String FLEX_OPTIONS_OK = "flexpanelap5";

    @Override
    public void initialize(){
        this.addClickListeners(BTN_MORE);
        this.addClickListeners(BTN_DETERMINE);
    }

    @Override
    public void afterCreateNewData(EventObject eventObject){
        FormShowParameter parameter = this.getView().getFormShowParameter();
        Label label = (Label) this.getControl("ftitle");
        label.setText((String) parameter.getCustomParam("title"));
        Object errObj = parameter.getCustomParam("errorMsg");
        if(errObj != null){
            StringBuilder builder = new StringBuilder();
            // A list is written one entry per line, with a separator after every entry including
            // the last; any other non-null value must be a String.
            if(errObj instanceof List){
                List<String> list = (List<String>) errObj;
                for(String text:list){
                    builder.append(text);
                    builder.append(System.getProperty("line.separator"));
                }
            }else{
                String errStr = (String)errObj;
                builder.append(extractMessage(errStr));
            }
            this.getModel().setValue("content",builder.toString());
            // Checked only when error text was passed: the more button then stays visible solely
            // when hasMore is Boolean.TRUE, so a missing or false value hides it.
            if(Boolean.TRUE != parameter.getCustomParam(HASMORE)){
                this.getView().setVisible(Boolean.FALSE, BTN_MORE);
            }
        }

    }

    @Override
    public void afterBindData(EventObject event) {
        switchMessageBoxOptionsByParam();
    }

    /**
     * Any value other than OK or OKCancel, including a missing parameter, leaves both panels
     * visible.
     */
    private void switchMessageBoxOptionsByParam() {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        String messageBoxOptions = (String)parameter.getCustomParam("messageBoxOptions");
        // 当按钮选项参数为MessageBoxOptions.OK 则隐藏 确定 和 取消 flex面板
        if(StringUtils.equals(MessageBoxOptions.OK.toString(), messageBoxOptions)){
            this.getView().setVisible(Boolean.FALSE, FLEX_OPTIONS_OKCANCEL);
        }else if(StringUtils.equals(MessageBoxOptions.OKCancel.toString(), messageBoxOptions)){
            this.getView().setVisible(Boolean.FALSE, FLEX_OPTIONS_OK);
        }
    }

    /**
     *@Param errStr html格式错误信息，例如：“<br/>11<br/>22<br/>33<br/>44<br/>”
     */
    private String extractMessage(String errStr){
        // The text is returned unchanged when it starts with '>'. With no '>' at all, indexOf
        // gives -1, so the cut below starts at 0 and keeps the whole text; for example "abc" comes
        // back as "abc".
        int index = errStr.indexOf('>');
        if(index == 0){
            return errStr;
        }
        errStr = StringUtils.substring(errStr, errStr.indexOf('>')+1);
        // For "<br/>11<br/>22<br/>" the cut gives "11<br/>22<br/>" and split gives ["11","22"]
        // (trailing empties are removed). Every piece is kept.
        String[] lines = errStr.split("<br/>");
        StringBuilder val = new StringBuilder();
        val.append(lines[0]);
        // Pieces are joined with the platform line separator and, unlike the list branch, get no
        // separator after the last piece.
        for(int i=1;i<lines.length;i++){
            val.append(System.getProperty("line.separator"));
            val.append(lines[i]);
        }
        return val.toString();

    }

    @Override
    public void click(EventObject evt){
        if(BTN_DETERMINE.equals(((Control)evt.getSource()).getKey())){
            // The map carries BTN_MORE's own value under "btnmore", and it is returned before the
            // view closes.
            Map<String,Object> returnData = new HashMap<>(1);
            returnData.put("btnmore", BTN_MORE);
            this.getView().returnDataToParent(returnData);
            this.getView().close();
        }
    }

}
