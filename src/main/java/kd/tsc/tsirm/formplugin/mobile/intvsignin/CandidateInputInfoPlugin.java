/*
 * Mobile interview sign-in: the candidate types a phone number, and the click handler normalizes
 * and validates it, looks up the linked application files through the interview helpers, then
 * switches the page among three flex panels (phone input, success and failure). On success it
 * records the sign-in status and fills the position, interview time and interview site labels. On
 * failure it echoes the typed number. The page starts on the input panel, the reset button returns
 * it there, and the reset button and any field change clear the phone error label.
 */
package kd.tsc.tsirm.formplugin.mobile.intvsignin;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.intv.service.intvsignin.IntvGroupCandidateHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvsignin.IntvMethodHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvsignin.IntvPositionHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvsignin.SignInStatusHelper;
import kd.tsc.tsirm.common.util.IntvDateUtil;

public class CandidateInputInfoPlugin extends AbstractFormPlugin {

    /**
     * Keys of the form's field, labels and flex panels. Every toggle of the three flex keys makes
     * one panel visible and hides the other two.
     */
    public static final String TELEPHONEFIELD = "telephonefield";
    public static final String SHOWPHONE = "showphone";
    public static final String RE_BUTTONAP = "rebuttonap";
    public static final String SIGNINPHONEFLEX = "signinphoneflex";
    public static final String SUCCESSFLEX = "successflex";
    public static final String FAILFLEX = "failflex";
    public static final String POSITIONNAME = "positionname";
    public static final String INTVTIME = "intvtime";
    public static final String INTVSITE = "intvsite";
    public static final String PHONEERROR = "phoneerror";

    /**
     * Empty text that is written into the phone error label to clear it.
     */
    public static final String PHONE_NULL = "";
    public static final String STR = "-";
    /**
     * Optional country prefix of a plus sign, one to three digits and a hyphen, then an optional
     * whitespace character, then 1 followed by ten digits. Pattern.matches needs the whole string
     * to match, so "+86-13800138000" passes.
     */
    public static final String PHONE_RULE = "(\\+\\d{1,3}-)?\\s?1\\d{10}";

    /**
     * Localized names of the video, telephone and on-site interview methods, loaded once when the
     * class initializes. rePosition compares the method string returned by IntvMethodHelper
     * against these.
     */
    public static final String STRING_0 = ResManager.loadKDString("视频面试", "CandidateInputInfoPlugin_0",
            "tsc-tsirm-formplugin", new Object[0]);
    public static final String STRING_1 = ResManager.loadKDString("电话面试", "CandidateInputInfoPlugin_1",
            "tsc-tsirm-formplugin", new Object[0]);
    public static final String STRING_2 = ResManager.loadKDString("现场面试", "CandidateInputInfoPlugin_2",
            "tsc-tsirm-formplugin", new Object[0]);


    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Both the query button and the reset button are handled in click.
        this.addClickListeners("buttonap", RE_BUTTONAP);
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // Open on the phone input panel, with the success and failure panels hidden.
        this.getView().setVisible(Boolean.TRUE, new String[]{SIGNINPHONEFLEX});
        this.getView().setVisible(Boolean.FALSE, new String[]{SUCCESSFLEX, FAILFLEX});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if ("buttonap".equals(key)) {
            //通过手机号查询候选人
            DynamicObject dataEntity = this.getModel().getDataEntity();
            String telephonefield = (String) dataEntity.get(TELEPHONEFIELD);
            // An empty number stops here with a tip and leaves the panels unchanged.
            if (HRStringUtils.isEmpty(telephonefield)) {
                getView().showTipNotification("请按要求填写\"手机号\"。");
                return;
            }
            StringBuilder sb = new StringBuilder(telephonefield);
            String finalPhone = null;
            // A number without a hyphen gets one inserted after its third character. A number that
            // already contains a hyphen is kept as typed.
            if (sb.indexOf(STR) == -1) {
                StringBuilder insertString = sb.insert(3, STR);
                finalPhone = insertString.toString();
            } else {
                finalPhone = sb.toString();
            }
            // Validation uses the normalized string, which is also the lookup key below. On a
            // mismatch only the error label is set, and the panels stay as they are.
            boolean matches = Pattern.matches(PHONE_RULE,finalPhone);
            if(!matches){
                Label phoneerror = (Label) this.getControl(PHONEERROR);
                phoneerror.setText(ResManager.loadKDString("手机号格式错误", "CandidateInputInfoPlugin_4",
                        "tsc-tsirm-formplugin", new Object[0]));
                return;
            }
            // The helpers chain: application file ids for the phone, then the candidate records
            // for those ids, then one chosen id, then that id's candidate flag and interview
            // method.
            List<Long> appfileIdList = new IntvGroupCandidateHelper().selectAppfileIdList(finalPhone);
            DynamicObject[] candidate = new IntvGroupCandidateHelper().selectCandidate(appfileIdList);
            Long appfileId = new IntvGroupCandidateHelper().selectAppfileID(appfileIdList);
            int candidateFlag = new IntvMethodHelper().getCandidateFlag(appfileId);
            String intvMethod = new IntvMethodHelper().getIntvMethod(appfileId);
            // Sign-in fails when no candidate record is found or the flag is -1. The failure panel
            // shows the number as typed, not the normalized form.
            if (candidate == null || candidate.length == 0 || candidateFlag == -1) {
                signInFail(telephonefield);
            } else {
                //签到成功,查询面试职位
                String position = new IntvPositionHelper().selectIntvPositionById(appfileId);
                // The status is written first, then the labels are filled. rePosition runs last
                // and sets only the site label.
                signInSuccessful(appfileId, position, candidateFlag);
                rePosition(intvMethod, appfileId);
            }
        }
        // Reset: go back to the input panel and clear any format error.
        if (RE_BUTTONAP.equals(key)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{SIGNINPHONEFLEX});
            this.getView().setVisible(Boolean.FALSE, new String[]{SUCCESSFLEX, FAILFLEX});
            Label phoneerror = (Label) this.getControl(PHONEERROR);
            phoneerror.setText(PHONE_NULL);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        // Any field edit, such as retyping the number, clears a stale format error.
        Label phoneerror = (Label) this.getControl(PHONEERROR);
        phoneerror.setText(PHONE_NULL);
    }


    /**
     * Picks the site text by interview method: video shows the candidate's video address,
     * telephone shows a fixed note that there is no address, and on-site shows the helper's
     * address. Any other method leaves the label untouched.
     */
    public void rePosition(String intvMethod, Long appfileId) {
        if (STRING_0.equals(intvMethod)) {
            Label lbPositionSite = (Label) this.getControl(INTVSITE);
            lbPositionSite.setText(new IntvMethodHelper().getCandatevedioaddress(appfileId));
        } else if (STRING_1.equals(intvMethod)) {
            Label lbPositionSite = (Label) this.getControl(INTVSITE);
            lbPositionSite.setText(ResManager.loadKDString("电话面试，无面试地址", "CandidateInputInfoPlugin_3",
                    "tsc-tsirm-formplugin", new Object[0]));
        } else if (STRING_2.equals(intvMethod)) {
            Label lbPositionSite = (Label) this.getControl(INTVSITE);
            lbPositionSite.setText(new IntvMethodHelper().getAddress(appfileId));
        }
    }

    public void signInSuccessful(Long appfileId, String position, int candidateFlag) {
        // The sign-in status is written with the candidate flag before the view switches to the
        // success panel.
        new SignInStatusHelper().updateSignInStatus(appfileId, candidateFlag);
        this.getView().setVisible(Boolean.TRUE, new String[]{SUCCESSFLEX});
        this.getView().setVisible(Boolean.FALSE, new String[]{SIGNINPHONEFLEX, FAILFLEX});
        Date intvTime = new IntvMethodHelper().getIntvTime(appfileId);
        String date2Str = IntvDateUtil.getDate2Str("yyyy-MM-dd HH:mm:ss", intvTime);
        Label lbPositionName = (Label) this.getControl(POSITIONNAME);
        lbPositionName.setText(position);
        Label lbPositionTime = (Label) this.getControl(INTVTIME);
        lbPositionTime.setText(date2Str);
    }


    /**
     * Shows the failure panel and puts the number exactly as typed into the showphone label.
     */
    public void signInFail(String telephonefield) {
        this.getView().setVisible(Boolean.TRUE, new String[]{FAILFLEX});
        this.getView().setVisible(Boolean.FALSE, new String[]{SIGNINPHONEFLEX, SUCCESSFLEX});
        Label lable3 = (Label) this.getView().getControl(SHOWPHONE);
        lable3.setText(telephonefield);
    }


}
