/*
 * Prepares a read-only basic-info form before its data is bound. It turns the stored working-years
 * number into display text. It writes a dash in place of an empty working-year, phone or email
 * value, and sets the gender label's text from the stored gender code. All work happens in
 * beforeBindData after the parent's handling, and it writes into the same model the form then
 * binds.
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
public class HisPersonInfoEdit extends HRCoreBaseBillEdit {

    /**
     * Model field keys: WORKINGYEARS holds the stored number, WORKINGYEAR receives the text that
     * is shown.
     */
    public static final String WORKINGYEARS="workingyears";
    public static final String WORKINGYEAR="workingyear";
    public static final String MARK="-";
    public static final String EMPTY = "";
    public static final String GENDERLABELAP = "genderlabelap";
    public static final String STR_ZERO = "0";
    public static final String STR_ONE = "1";
    public static final String STR_TWO = "2";

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        int workingyears = getModel().getDataEntity().getInt(WORKINGYEARS);
        String workYearShow = ResumeAnalysisHelper.getWorkYearShow(workingyears);
        // The comparison is against the empty string only, so a null result from the helper goes
        // to the else branch and is written as it is.
        if (EMPTY.equals(workYearShow)) {
            getModel().setValue(WORKINGYEAR,MARK);
        }else {
            getModel().setValue(WORKINGYEAR,workYearShow);
        }

        //如果是手机号为空
        String phone = getModel().getDataEntity().getString("phone");
        // Only an exact empty string is replaced with the dash; a null phone or email is left as
        // it stands.
        if (EMPTY.equals(phone)) {
            getModel().setValue("phone", MARK);
        }
        //如果是邮箱号为空
        String email = getModel().getDataEntity().getString("email");
        if (EMPTY.equals(email)) {
            getModel().setValue("email", MARK);
        }

        //性别
        String gender = getModel().getDataEntity().getString("gender");
        Label label = (Label) this.getView().getControl(GENDERLABELAP);
        // Codes map as 0 to male, 1 to female and 2 to unknown; any other value, including null,
        // leaves the label's text unchanged.
        if (STR_ONE.equals(gender)) {
            label.setText(ResManager.loadKDString("女","HisPersonInfoEdit_2", "tsc-tsirm-formplugin", new Object[0]));
        }else if (STR_TWO.equals(gender)) {
            label.setText(ResManager.loadKDString("未知","HisPersonInfoEdit_3", "tsc-tsirm-formplugin", new Object[0]));
        }else if (STR_ZERO.equals(gender)){
            label.setText(ResManager.loadKDString("男","HisPersonInfoEdit_1", "tsc-tsirm-formplugin", new Object[0]));
        }
    }
}
