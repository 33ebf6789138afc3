/*
 * Before the form binds, replaces the stored working-years number with its display text from
 * ResumeAnalysisHelper. It shows a dash for empty working-year, phone and email values, and sets
 * the gender label's text from the stored gender code, all written back into the model that the
 * form then binds.
 */
package kd.tsc.tsirm.formplugin.web.stdrsm.bill;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Label;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;

/**
 * @Description 基本信息展示类
 */
public class PersonInfoEdit extends HRCoreBaseBillEdit {

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        int workingyears = getModel().getDataEntity().getInt("workingyears");
        String workYearShow = ResumeAnalysisHelper.getWorkYearShow(workingyears);
        // An empty display string means the helper produced no text for this count, so a dash is
        // written in its place.
        if (workYearShow.equals("")) {
            getModel().setValue("workingyear","-");
        }else {
            getModel().setValue("workingyear",workYearShow);
        }

        //如果是手机号为空
        String phone = getModel().getDataEntity().getString("phone");
        // Only an exact empty string is replaced; any other phone value is kept as stored.
        if (phone.equals("")) {
            getModel().setValue("phone", "-");
        }
        //如果是邮箱号为空
        String email = getModel().getDataEntity().getString("email");
        if (email.equals("")) {
            getModel().setValue("email", "-");
        }

        //性别
        String gender = getModel().getDataEntity().getString("gender");
        Label label = (Label) this.getView().getControl("genderlabelap");
        // Code 0 shows male, 2 shows unknown and 1 shows female; any other code leaves the label's
        // text as it was.
        if ("0".equals(gender)) {
            label.setText(ResManager.loadKDString("男","HisPersonInfoEdit_1", "tsc-tsirm-formplugin", new Object[0]));
        }else if ("2".equals(gender)) {
            label.setText(ResManager.loadKDString("未知","HisPersonInfoEdit_3", "tsc-tsirm-formplugin", new Object[0]));
        }else if ("1".equals(gender)){
            label.setText(ResManager.loadKDString("女","HisPersonInfoEdit_2", "tsc-tsirm-formplugin", new Object[0]));
        }
    }
}
