/*
 * Shows a tip whose text and title come from the custom parameters tip and title, copied after
 * data binding into labels with the same keys.
 */
package kd.tsc.tsirm.formplugin.web.emp;

import java.util.EventObject;

import kd.bos.form.control.Label;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * @description: 证件提示
 */
public class CertTipsPlugin extends HRDynamicFormBasePlugin {


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String tips = (String) this.getView().getFormShowParameter().getCustomParam("tip");
        String title = (String) this.getView().getFormShowParameter().getCustomParam("title");
        Label tipsLabel = this.getControl("tip");
        Label titleLabel = this.getControl("title");
        tipsLabel.setText(tips);
        titleLabel.setText(title);
    }




}
