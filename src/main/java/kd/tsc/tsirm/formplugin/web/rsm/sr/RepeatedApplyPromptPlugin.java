/*
 * Handles the prompt shown for a repeated application. The update button asks whether to cover the
 * old resume and, on Yes, returns the string coverhisresume to the parent and closes. The view
 * button opens the application file form for the record id in repeatAppFileId in a new main tab.
 */
package kd.tsc.tsirm.formplugin.web.rsm.sr;

import java.util.EventObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tsc.tsirm.common.constants.rsm.sr.SrRsmKDString;

/**
 * @description:重复申请提示界面插件
 */

public class RepeatedApplyPromptPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject ee) {
        this.addClickListeners("btnupdate", "btnviewappfile");
    }

    @Override
    public void click(EventObject evt) {
        // Events whose source is not a Control are ignored.
        if (evt.getSource() instanceof Control) {
            Control control = (Control) evt.getSource();
            String key = control.getKey();
            switch (key) {
                case "btnupdate": {
                    ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("updateResume", this);
                    this.getView().showConfirm(SrRsmKDString.coverOldRsmTips(), MessageBoxOptions.OKCancel, confirmCallBacks);
                    break;
                }
                case "btnviewappfile": {
                    showAppFileForm();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * 展示申请档案界面
     */
    private void showAppFileForm() {
        // repeatAppFileId must be a numeric string, since Long.valueOf throws
        // NumberFormatException otherwise, including for null.
        String repeatAppFileId = (String) this.getView().getFormShowParameter().getCustomParam("repeatAppFileId");
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setFormId("tsirm_appfile_view");
        showParameter.setPkId(Long.valueOf(repeatAppFileId));
        showParameter.setPermissionItemId("47150e89000000ac");
        showParameter.setPermissionEntityId("tsirm_appfile_view");
        this.getView().showForm(showParameter);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Only the updateResume callback with a Yes result returns to the parent, and the opener
        // receives a plain string rather than a map.
        if ("updateResume".equals(messageBoxClosedEvent.getCallBackId()) && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            this.getView().returnDataToParent("coverhisresume");
            this.getView().close();
        }
    }
}
