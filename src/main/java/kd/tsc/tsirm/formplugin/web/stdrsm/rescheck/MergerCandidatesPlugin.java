/*
 * A dialog plugin that shows two standard resumes side by side, the current one ("cur") and a
 * suspected duplicate ("sus"), lets the user pick which to keep, and merges the other into it.
 * Opening fills both cards from the curId and susId parameters. A card click records the choice in
 * the "selected" field. "nextstep" validates the pair and asks for confirmation. A Yes answer
 * re-validates, merges inside a transaction and returns the kept id to the parent. The model
 * fields key, sus_key and selected carry state across these separate events.
 */
package kd.tsc.tsirm.formplugin.web.stdrsm.rescheck;

import com.google.common.collect.ImmutableBiMap;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.stdrsm.helper.BlacklistDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.ResumeValidateHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmSmlServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.duplicate.DuplicateService;
import kd.tsc.tsirm.business.domain.stdrsm.service.duplicate.IDuplicateService;
import kd.tsc.tsirm.business.domain.talentpool.service.CheckPermissionHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentListFunService;
import kd.tsc.tsirm.common.util.talentpool.TalentPoolDeseUtil;

/**
 * 候选人合并
 */
public class MergerCandidatesPlugin extends AbstractFormPlugin {
    /**
     * Written to only when the merge in callBackOfNextStep fails with a KDException.
     */
    private static final Log logger = LogFactory.getLog(MergerCandidatesPlugin.class);

    /**
     * 界面打开事件
     */
    @Override
    public void afterCreateNewData(EventObject evt) {
        // Both ids come from the opener's custom parameters. A missing one becomes the string
        // "null" through String.valueOf, which Long.parseLong rejects with a
        // NumberFormatException.
        Object curId = this.getView().getFormShowParameter().getCustomParam("curId");
        Object susId = this.getView().getFormShowParameter().getCustomParam("susId");
        // The type decides the field prefix through getTitle: "cur" writes unprefixed fields such
        // as fullname, while "sus" writes sus_fullname.
        fillPersonData(Long.parseLong(String.valueOf(curId)), "cur");
        fillPersonData(Long.parseLong(String.valueOf(susId)), "sus");
    }

    /**
     * 事件注册
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // The two card controls and the button are the only keys that click reacts to.
        this.addClickListeners("curstdrsm", "susstdrsm", "nextstep");
    }

    /**
     * 重新绑定数据事件
     */
    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
    }

    /**
     * 界面逻辑操作
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object source = evt.getSource();
        String key = ((Control) source).getKey();
        if (HRStringUtils.equals(key, "curstdrsm")) {
            Map<String, Object> cstylesMap = new HashMap<>(16);
            Map<String, Object> cstylesMap1 = new HashMap<>(16);
            // The first cstyles value is applied to the clicked card and the second to the other
            // card, so only one card carries the first style at a time. The stored "cur" or "sus"
            // later decides which resume survives the merge.
            cstylesMap.put("cstyles", "eyJ0eXBlIjowLCJjb250ZW50IjoiJCB7XG4gYm94LXNoYWRvdzogMXB4IDFweCA2cHggJ3RoZW1lQ29sb3InO1xuICBib3JkZXI6MXB4IHNvbGlkICd0aGVtZUNvbG9yJztcbiAgIHRyYW5zaXRpb246IGFsbCAwLjNzO1xuIH0ifQ==");
            this.getView().updateControlMetadata("curstdrsm",cstylesMap);
            cstylesMap1.put("cstyles", "eyJ0eXBlIjowLCJjb250ZW50IjoiJCB7XG4gYm94LXNoYWRvdzogMXB4IDFweCA2cHggI2U1ZTVlNTtcbiAgYm9yZGVyOjFweCBzb2xpZCAjZTVlNWU1O1xuICAgdHJhbnNpdGlvbjogYWxsIDAuM3M7XG4gfVxuIFxuXG4kOmhvdmVyIHtcbiAgYm9yZGVyOjFweCBzb2xpZCAndGhlbWVDb2xvcic7XG4gIGJveC1zaGFkb3c6IDFweCAxcHggNnB4ICd0aGVtZUNvbG9yJztcbiB9In0=" );
            this.getView().updateControlMetadata("susstdrsm",cstylesMap1);
            this.getModel().setValue("selected","cur");
        } else if (HRStringUtils.equals(key, "susstdrsm")) {
            Map<String, Object> cstylesMap = new HashMap<>(16);
            Map<String, Object> cstylesMap1 = new HashMap<>(16);
            // Mirror of the branch above with the roles of the two cards swapped.
            cstylesMap.put("cstyles", "eyJ0eXBlIjowLCJjb250ZW50IjoiJCB7XG4gYm94LXNoYWRvdzogMXB4IDFweCA2cHggJ3RoZW1lQ29sb3InO1xuICBib3JkZXI6MXB4IHNvbGlkICd0aGVtZUNvbG9yJztcbiAgIHRyYW5zaXRpb246IGFsbCAwLjNzO1xuIH0ifQ==");
            this.getView().updateControlMetadata("susstdrsm",cstylesMap);
            cstylesMap1.put("cstyles", "eyJ0eXBlIjowLCJjb250ZW50IjoiJCB7XG4gYm94LXNoYWRvdzogMXB4IDFweCA2cHggI2U1ZTVlNTtcbiAgYm9yZGVyOjFweCBzb2xpZCAjZTVlNWU1O1xuICAgdHJhbnNpdGlvbjogYWxsIDAuM3M7XG4gfVxuIFxuXG4kOmhvdmVyIHtcbiAgYm9yZGVyOjFweCBzb2xpZCAndGhlbWVDb2xvcic7XG4gIGJveC1zaGFkb3c6IDFweCAxcHggNnB4ICd0aGVtZUNvbG9yJztcbiB9In0=");
            this.getView().updateControlMetadata("curstdrsm",cstylesMap1);
            this.getModel().setValue("selected","sus");
        } else if (HRStringUtils.equals(key, "nextstep")) {
            // "selected" stays empty until one of the cards has been clicked.
            if (HRStringUtils.isEmpty(getModel().getValue("selected") + "")) {
                this.getView().showErrorNotification(ResManager.loadKDString("请选择要保留的候选人。","MergerCandidatesPlugin_0","tsc-tsirm-formplugin",new Object[0]));
            } else {
                // These ids were written into key and sus_key by fillPersonData when the form
                // opened.
                Long curId = Long.parseLong(getModel().getValue("key").toString());
                Long susId = Long.parseLong(getModel().getValue("sus_key").toString());
                // A non-empty message aborts the flow: the dialog closes and the error is shown on
                // the parent view, whose actions are then sent so the notification is delivered.
                String message = ResumeValidateHelper.mergeSusValidate(curId, susId, this.getView().getParentView());
                if (HRStringUtils.isNotEmpty(message)) {
                    this.getView().close();
                    this.getView().getParentView().showErrorNotification(message);
                    this.getView().sendFormAction(this.getView().getParentView());
                    return;
                }
                //选中的候选人
                String curSelectType = getModel().getValue("selected") + "";
                // getTitle maps the choice to its id field. For example, "sus" reads sus_key and
                // "cur" reads key; noSelectId is then whichever id was not chosen.
                Long selectId = Long.parseLong(getModel().getValue(getTitle("key",curSelectType)) + "");
                //非当前选中的候选人
                Long noSelectId = selectId.equals(curId) ? susId : curId;
                //是否存在待入职的应聘信息
                Boolean appFileVerfRes = (Boolean) DispatchServiceHelper.invokeBizService("tsc",
                        "tspr", "appFileService", "hasTobeEmployedAppFile", new Object[]{selectId, noSelectId});
                // Message precedence: the base warning; the pending-onboarding variant if the
                // service reports such an application; and, when the two blacklist states differ,
                // the blacklist variant, or the combined one if both apply. Both variants that
                // name a resume insert the full name of the resume being merged away.
                String confirmMessage = ResManager.loadKDString("合并候选人后将无法进行逆转，请谨慎操作。","MergerCandidatesPlugin_1","tsc-tsirm-formplugin");
                if (appFileVerfRes) {
                    confirmMessage = ResManager.loadKDString("疑似标准简历“%s”存在待入职的应聘信息，合并后将保留当前标准简历的应聘信息且无法进行逆转，请谨慎操作","MergerCandidatesPlugin_4","tsc-tsirm-formplugin",StdRsmServiceHelper.getStdRsmDy(noSelectId).getString("fullname"));
                }
                //仅一方在黑名单时，合并后会被加入黑名单
                if(TalentListFunService.isStdRsmBlackList(curId) != TalentListFunService.isStdRsmBlackList(susId)){
                    // This uses its own resource key, separate from the keys of the two
                    // applied-job messages.
                    confirmMessage = ResManager.loadKDString("合并候选人后将无法进行逆转，并且候选人被加入黑名单，请谨慎操作。","MergerCandidatesPlugin_5","tsc-tsirm-formplugin");
                    if (appFileVerfRes) {
                        confirmMessage = ResManager.loadKDString("疑似标准简历“%s”存在待入职的应聘信息，合并后将保留当前标准简历的应聘信息且会被加入黑名单且无法进行逆转，请谨慎操作","MergerCandidatesPlugin_6","tsc-tsirm-formplugin",StdRsmServiceHelper.getStdRsmDy(noSelectId).getString("fullname"));
                    }
                }
                // The callback id ties the confirmation result back to the check in
                // confirmCallBack.
                ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("callBackId_nextStep", this);
                this.getView().showConfirm(confirmMessage, "", MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBackListener, ImmutableBiMap.of(2, "上一步"));
            }
        }
    }

    /**
     * 获取对话框关闭时的返回事件
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        // Only a Yes result with the matching callback id starts the merge; any other answer
        // leaves the dialog open without changes.
        int result = evt.getResult().getValue();
        if (result == MessageBoxResult.Yes.getValue()) {
            if (HRStringUtils.equals(evt.getCallBackId(), "callBackId_nextStep")) {
                callBackOfNextStep();
            }
        }
    }

    /**
     * 下一步回调，合并两个标准简历
     */
    private void callBackOfNextStep() {
        // The callback runs as its own event, so the ids and the choice are read again from the
        // model. The kept resume becomes mergeTo, and its id is what the parent receives.
        Long curId = Long.parseLong(getModel().getValue("key").toString());
        Long susId = Long.parseLong(getModel().getValue("sus_key").toString());
        String selectVal = getModel().getValue("selected") + "";
        DynamicObject mergeTo;
        DynamicObject mergeFrom;
        String mergeToId;
        if (HRStringUtils.equals(selectVal, "cur")) {
            mergeTo = StdRsmServiceHelper.getStdRsmDy(curId);
            mergeFrom = StdRsmServiceHelper.getStdRsmDy(susId);
            mergeToId = curId + "";
        } else {
            mergeTo = StdRsmServiceHelper.getStdRsmDy(susId);
            mergeFrom = StdRsmServiceHelper.getStdRsmDy(curId);
            mergeToId = susId + "";
        }
        try {
            // Validation runs again at merge time, using the same abort path as in click.
            String message = ResumeValidateHelper.mergeSusValidate(curId, susId, this.getView().getParentView());
            if (HRStringUtils.isNotEmpty(message)) {
                this.getView().close();
                this.getView().getParentView().showErrorNotification(message);
                this.getView().sendFormAction(this.getView().getParentView());
                return;
            }
            // Any exception inside the merge marks the transaction for rollback and is rethrown as
            // a KDBizException carrying the original message. The outer catch then logs it and
            // shows a generic failure, leaving the dialog open.
            try (TXHandle tx = TX.required()) {
                try {
                    DuplicateService service = new IDuplicateService("tsirm_stdrsmsimilar");
                    service.mergeStdRsm(mergeFrom, mergeTo);
                } catch (Exception ex) {
                    tx.markRollback();
                    throw new KDBizException(ex.getMessage());
                }
            }
            // The success payload holds state "success" and stdrsmId, the kept resume id as a
            // string. It is handed to the parent before the view closes.
            Map<String, String> returndata = new HashMap<>(16);
            returndata.put("state", "success");
            returndata.put("stdrsmId", mergeToId);
            this.getView().returnDataToParent(returndata);
            this.getView().close();
        } catch (KDException error) {
            logger.error("failed to merge candidates", error);
            this.getView().showErrorNotification(ResManager.loadKDString("合并候选人失败","MergerCandidatesPlugin_3","tsc-tsirm-formplugin"));
        }
    }

    /**
     * 填充界面数据的方法
     */
    private void fillPersonData(Long id, String type) {
        // The blacklist panel is filled for every resume, but the permission flag decides whether
        // contact data is shown in clear and whether application data is loaded at all.
        DynamicObject resData = StdRsmServiceHelper.getStdRsmDy(id);
        Boolean havePermit = CheckPermissionHelper.getInstance().isCurTalentAuth(id);
        judgeAndFillBlackList(id, type);
        // The photo control is only given a URL when the resume has a photo path.
        if (!HRStringUtils.isEmpty(resData.getString("photo"))) {
            Image head = (Image) this.getControl(getTitle("image", type));
            head.setUrl(HRImageUrlUtil.getImageFullUrl(resData.getString("photo")));
        }
        // This stored id is the value that click and callBackOfNextStep parse back into a Long.
        setTextValue("key", id + "", type);
        setTextValue("fullname", resData.getString("fullname"), type);
        //无权限时显示脱敏后的手机号和邮箱
        String phone = havePermit ? resData.getString("phone") : TalentPoolDeseUtil.replacePhoneX(resData.getString("phone"));
        String email = havePermit ? resData.getString("email") : TalentPoolDeseUtil.replaceEmailX(resData.getString("email"));
        setTextValue("phone", phone, type);
        setTextValue("email", email, type);
        // Without permission, the application fields for this side are never written and keep
        // their defaults.
        if (havePermit) {
            //填充应聘信息
            fillrectApplyData(id, type);
        }
    }

    /**
     * 是否在黑名单、赋值并显示的方法
     */
    private void judgeAndFillBlackList(Long id, String type) {
        // The black panel for each side is shown or hidden on its own. Only a blacklisted resume
        // loads its blacklist record for the reason and the modifier's name.
        Boolean isBlack = TalentListFunService.isStdRsmBlackList(id);
        this.getView().setVisible(isBlack, new String[]{getTitle("black",type)});
        if (isBlack) {
            DynamicObject blacklistDy = BlacklistDataHelper.loadSingle(id);
            getModel().setValue(getTitle("blackreason",type), blacklistDy.getString("blareason"));
            getModel().setValue(getTitle("blackmodifier",type), blacklistDy.getDynamicObject("modifier").getString("name"));
        }
    }

    /**
     * 填充应聘信息的方法
     */
    private void fillrectApplyData(Long id, String type) {
        // Each value goes through setTextValue, so missing or empty entries in the returned map
        // leave their fields untouched.
        Map<String, String> rectData = StdRsmSmlServiceHelper.getRectApplyData(id);
        setTextValue("rectjobdate", rectData.get("rectjobdate"), type);
        setTextValue("rectjob", rectData.get("rectjob"), type);
        setTextValue("rectjober", rectData.get("rectjober"), type);
    }

    /**
     * 获取带类型前缀的字段标识，当前候选人不带前缀
     */
    private String getTitle(String titleName, String type) {
        // For example, getTitle("image", "sus") gives "sus_image", while getTitle("image", "cur")
        // gives "image".
        return "cur".equals(type) ? titleName : type + "_" + titleName;
    }

    /**
     * Null or empty values are skipped, so the target field keeps whatever value it already had.
     */
    private void setTextValue(String titleName, String value, String type) {
        if (HRStringUtils.isNotEmpty(value)) {
            getModel().setValue(getTitle(titleName, type), value);
        }
    }
}
