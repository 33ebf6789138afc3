/*
 * Creates a resume from a form, either from a short set of simple fields or, when the
 * completemodeck flag is set, from the full form itself. On submit, beforeDoOperation validates
 * phone, email and, in full mode, the administrative division, and cancels the submit if any check
 * returns a tip. After a successful submit, afterDoOperation builds a resume and a delivery record
 * from the page and saves them through AddResumeHandleService. On success it opens the application
 * file and closes the form; on a repeated application it opens a modal prompt and keeps the
 * earlier file id in the page cache under "repeatAppFileId", so that closedCallBack can overwrite
 * the earlier resume. propertyChanged keeps paired simple and full fields in step, recomputes age
 * from the birthday, and records changed field names for the leave-page check.
 */
package kd.tsc.tsirm.formplugin.web.rsm.sr;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.id.ID;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.rsm.common.helper.ResumeBoHelper;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmCommonHelper;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmHelper;
import kd.tsc.tsirm.business.domain.rsm.common.mhelper.RsmPositionHelper;
import kd.tsc.tsirm.business.domain.rsm.sr.service.AddResumeHandleService;
import kd.tsc.tsirm.business.domain.rsm.sr.service.AddResumeService;
import kd.tsc.tsirm.business.domain.rsm.sr.service.RsmService;
import kd.tsc.tsirm.business.domain.stdrsm.helper.BlacklistHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.oprecord.ResumeTypeEnum;
import kd.tsc.tsirm.common.constants.rsm.sr.RsmConstants;
import kd.tsc.tsirm.common.constants.rsm.sr.SrRsmKDString;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tsrbs.common.enums.rsm.RsmSourceEnum;

import org.apache.commons.lang3.time.StopWatch;

/**
 * 创建简历
 */
public class RsmSimpleEdit extends HRDataBaseEdit {

    /**
     * Runs once the new data entity exists, so the position defaults are written into a model that
     * is already initialised.
     */
    @Override
    public void afterCreateNewData(EventObject eventObject) {
        //设置默认值
        RsmService.setPositionData(getView());
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Only form operations keyed "submit" are checked. Cancelling here stops the submit, so
        // afterDoOperation's save path never runs on invalid data.
        if (args.getSource() instanceof FormOperate) {
            FormOperate operate = (FormOperate) args.getSource();
            if ("submit".equals(operate.getOperateKey())) {
                if (!validData(this.getView(), this.getModel().getDataEntity())) {
                    args.setCancel(true);
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String opKey = afterDoOperationEventArgs.getOperateKey();
        if ("submit".equals(opKey)) {
            StopWatch stopWatch = new StopWatch();
            stopWatch.start();
            // The save runs only after the submit operation has finished, and it builds its
            // records from the current page model.
            handlerAfterSubmit();
            stopWatch.stop();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        //重复应聘提示对话框关闭回调
        if ("tsirm_repeatedapplyprompt".equals(closedCallBackEvent.getActionId())
                && "coverhisresume".equals(closedCallBackEvent.getReturnData())) {
            // handlerSaveResult stored this id when it opened the prompt. The callback acts only
            // when the prompt returns "coverhisresume"; any other close leaves the form open with
            // nothing saved.
            String repeatAppFileIdStr = getPageCache().get("repeatAppFileId");
            boolean result = handlerAfterCoverHisRsm(repeatAppFileIdStr);
            if (!result) {
                this.getView().showTipNotification(SrRsmKDString.updateFail());
            } else {
                String tips = SrRsmKDString.updateSuccess();
                // An empty cached id gives a null id here, which is then passed to showAppFile as
                // is.
                Long repeatAppFileId = (HRStringUtils.isNotEmpty(repeatAppFileIdStr)) ? Long.parseLong(repeatAppFileIdStr) : null;
                RsmCommonHelper.showAppFile(this.getView(), repeatAppFileId, tips);
                //取消检查值变化
                this.getPageCache().put("key_checkchange_cache", "0");
                this.getView().close();
            }
        }
    }

    /**
     * Returns false only when an id is given but no application file matches it. An empty id, a
     * file with no linked resume (rsmId stays 0), or a missing resume object all still return
     * true, so the caller reports success without any update.
     */
    private boolean handlerAfterCoverHisRsm(String repeatAppFileIdStr) {
        if (HRStringUtils.isNotEmpty(repeatAppFileIdStr)) {
            Long repeatAppFileId = Long.valueOf(repeatAppFileIdStr);
            DynamicObject appFile = ResumeUtilsHelper.getServiceHelper("tsirm_appfilemdl").queryOne(
                    "id,isbinddelyrec,highesteduschool,highesteducation," +
                            "appres,modifier,modifytime,birthday,jobstatus,phone,email", repeatAppFileId);
            if (appFile == null) {
                return false;
            }
            long rsmId = 0;
            DynamicObject rsm = appFile.getDynamicObject("appres");
            if (rsm != null) {
                rsmId = rsm.getLong("id");
            }
            if (rsmId != 0L) {
                AppResumeBo appResumeBo = ResumeBoHelper.getAppResumeBo(rsmId);
                if (appResumeBo != null) {
                    DynamicObject dataEntity = getModel().getDataEntity();
                    // In full mode this is the page entity itself; otherwise it is a new object
                    // filled from the simple fields. Its values are copied onto the stored resume
                    // before setRsmExp adds experience details (full mode only) and the cover step
                    // saves.
                    DynamicObject coverRsm = getRsm(dataEntity);
                    RsmCommonHelper.copyResume(coverRsm, appResumeBo.getRsm());
                    setRsmExp(appResumeBo, dataEntity);
                    //覆盖 更新简历
                    RsmCommonHelper.coverOldRsm(appResumeBo, ResumeTypeEnum.FROM);
                }
            }
        }
        return true;
    }

    private void handlerAfterSubmit() {
        DynamicObject dataEntity = getModel().getDataEntity();
        //获取投递申请单
        DynamicObject deliveryDt = getDeliveryDy(dataEntity);
        // 获取简历
        DynamicObject rsm = getRsm(dataEntity);
        // A zero id marks a resume that has never been saved, so a fresh id is generated before
        // the AppResumeBo is built; an id that is already set is kept.
        rsm.set("rsmsource", RsmSourceEnum.FORM.getCode());
        if (rsm.getLong("id") == 0L) {
            rsm.set("id", ID.genLongId());
        }
        AppResumeBo resumeBo = new AppResumeBo(rsm, deliveryDt);
        setRsmExp(resumeBo, dataEntity);
        AddResumeHandleService addResumeHandleService = new AddResumeHandleService();
        Long positionId = dataEntity.getLong("positionid");
        //获取招聘职位
        DynamicObject positionDt = RsmPositionHelper.queryOneById(positionId);
        // The returned result alone decides, in handlerSaveResult, between the success path and
        // the repeated-application prompt.
        SaveCandidateResult saveCandidateResult = addResumeHandleService.handle(
                resumeBo, positionDt, Boolean.TRUE, ResumeTypeEnum.FROM);
        handlerSaveResult(saveCandidateResult);
    }


    private void handlerSaveResult(SaveCandidateResult saveCandidateResult) {
        //保存简历结果
        if (!saveCandidateResult.isSuccess()) {
            // A missing id becomes an empty string, so the prompt only opens when saving failed
            // because of a repeated application.
            String repeatAppFileId = saveCandidateResult.getAppFileId() == null ? ""
                    : String.valueOf(saveCandidateResult.getAppFileId());
            //弹出重复应聘提示
            if (HRStringUtils.isNotEmpty(repeatAppFileId)) {
                // The prompt opens as a modal. Its close callback uses the same action id that
                // closedCallBack tests, which ties the cover flow to this form.
                FormShowParameter repeatApplyTipParameter = new FormShowParameter();
                repeatApplyTipParameter.setFormId("tsirm_repeatedapplyprompt");
                repeatApplyTipParameter.getOpenStyle().setShowType(ShowType.Modal);
                repeatApplyTipParameter.setShowTitle(false);
                repeatApplyTipParameter.setCloseCallBack(new CloseCallBack(this,
                        "tsirm_repeatedapplyprompt"));
                repeatApplyTipParameter.setCustomParam("repeatAppFileId", repeatAppFileId);
                // The id is cached as well as passed to the prompt, because closedCallBack reads
                // it from the page cache and not from the prompt's return data.
                getPageCache().put("repeatAppFileId", repeatAppFileId);
                this.getView().showForm(repeatApplyTipParameter);
            }
        } else {
            //跳转到投递查看
            boolean isBlackList = BlacklistHelper.isBlacklist(saveCandidateResult.getStdRsmId());
            // The blacklist check uses the standard resume id from the save result and only
            // changes which success message is shown.
            String tipMsg = isBlackList ? SrRsmKDString.addNewSuccessBlackList() : SrRsmKDString.addNewSuccess();
            RsmCommonHelper.showAppFile(this.getView(), saveCandidateResult.getAppFileId(), tipMsg);
            //取消检查值变化
            this.getPageCache().put("key_checkchange_cache", "0");
            this.getView().close();
        }
    }


    /**
     * Experience details exist only in full mode. They are read from the view's page cache, so in
     * simple mode the resume object is left unchanged.
     */
    private void setRsmExp(AppResumeBo resumeBo, DynamicObject dataEntity) {
        boolean completeModeck = dataEntity.getBoolean("completemodeck");
        if (completeModeck) {
            RsmService.handlerRsmExpInfo(resumeBo, this.getView().getPageCache());
        }
    }

    /**
     * 从页面组装简历dy
     *
     * @param dataEntity 页面数据源
     * @return 简历数据
     */
    private static DynamicObject getRsm(DynamicObject dataEntity) {
        boolean completeModeck = dataEntity.getBoolean("completemodeck");
        if (completeModeck) {
            //如果是完整模式 返回原数据
            return dataEntity;
        }
        //获取简易简历新的简历
        // Resumes are kept in tsirm_srrsm, where they are read.
        DynamicObject rsmDy = ResumeUtilsHelper.getServiceHelper("tsirm_srrsm").generateEmptyDynamicObject();
        // Copies only the page properties whose names appear as values in SIMPLE_RSM_FIELD, under
        // the same names. Every other field of the new object keeps its empty default.
        DataEntityPropertyCollection depc = dataEntity.getDataEntityType().getProperties();
        for (IDataEntityProperty idep : depc) {
            String name = idep.getName();
            if (RsmConstants.SIMPLE_RSM_FIELD.containsValue(name)) {
                rsmDy.set(name, dataEntity.get(name));
            }
        }
        return rsmDy;
    }


    /**
     * 从页面组装投递dy
     *
     * @param dataEntity 页面数据源
     * @return 投递数据
     */
    private static DynamicObject getDeliveryDy(DynamicObject dataEntity) {
        //获取简历获取方式
        Long resacqmthdId = dataEntity.getLong("resacqmthd.id");
        //获取招聘渠道
        Long recruchnlnmId = dataEntity.getLong("recruchnlnm.id");
        //获取招聘渠道媒体
        Long recruchnlMediaId = dataEntity.getLong("recruchnlmedia.id");
        //获取应聘方式
        Long appmthdId = dataEntity.getLong("appmthd.id");
        // The four ids are read through the ".id" path of each base-data field. They are passed in
        // the order media, application method, acquisition method, channel, which differs from the
        // order they are read in.
        return AddResumeService.generateDeliveryDt(recruchnlMediaId, appmthdId, resacqmthdId, recruchnlnmId);
    }

    /**
     * 提交时校验手机、邮箱及行政区划,不通过则提示并取消提交
     *
     * @param view       view
     * @param dataEntity 数据实体
     * @return 校验是否通过
     */
    private static boolean validData(IFormView view, DynamicObject dataEntity) {
        // The checks run in sequence and stop at the first non-empty tip. The phone and email
        // check uses the full-mode fields phone/email or the simple fields sphone/semail, then
        // validPhoneEmail runs, and the administrative division is checked only in full mode. The
        // user sees only the first failing tip.
        String tips = "";
        boolean completeModeck = dataEntity.getBoolean("completemodeck");
        if (completeModeck) {
            tips = RsmCommonHelper.checkPhoneEmail(dataEntity, view, "phone", "email");
        } else {
            tips = RsmCommonHelper.checkPhoneEmail(dataEntity, view, "sphone", "semail");
        }
        if (HRStringUtils.isEmpty(tips)) {
            tips = RsmCommonHelper.validPhoneEmail(dataEntity, view);
        }
        if (HRStringUtils.isEmpty(tips) && completeModeck) {
            tips = RsmCommonHelper.checkAdminDivision(dataEntity, view);
        }
        if (HRStringUtils.isNotEmpty(tips)) {
            view.showTipNotification(tips);
            return false;
        }
        return true;
    }

    @Override
    public void propertyChanged(final PropertyChangedArgs args) {
        String propName = args.getProperty().getName();
        String displayName = args.getProperty().getDisplayName().getLocaleValue();
        String entityName = this.getView().getEntityId();
        //需要检查的字段变更放缓存,作为离页检查的依据
        if (!RsmConstants.NOT_CHECK_FIELD.contains(propName)) {
            ResumeUtilsHelper.cacheChangeDisplayName(displayName, this.getView().getPageCache(), entityName);
        }
        // birthday and sbirthday share one handler. A change of certificate type clears the
        // certificate number. Any other field falls through to the sync between paired simple and
        // full fields.
        switch (propName) {
            case "birthday":
            case "sbirthday":
                // Only the first row of the change set is used as the new value.
                handlerBirthdayChange((Date) args.getChangeSet()[0].getNewValue());
                break;
            case "partwt":
                RsmHelper.handlerPartwtChange((Date) args.getChangeSet()[0].getNewValue(), this.getView());
                break;
            case "completemodeck":
                onCompleteModeChange(args);
                break;
            case "certificatetype":
                this.getModel().setValue("certificatenumber", null);
                break;
            default:
                handlerOtherChange(propName);
                break;
        }
    }

    /**
     * 切换完整简历模式
     *
     * @param args 值变更参数
     */
    private void onCompleteModeChange(PropertyChangedArgs args) {
        // A null new value counts as false. The negated flag is passed on, so the simple layout is
        // requested exactly when full mode is switched off.
        boolean showSimpleRsm = Boolean.TRUE.equals(args.getChangeSet()[0].getNewValue());
        RsmCommonHelper.showSimpleRsm(this.getView(), !showSimpleRsm);
    }

    // 简易字段与完整字段之间同步取值
    private void handlerOtherChange(String propName) {
        // propName is first looked up as a key of SIMPLE_RSM_FIELD; if found, its value is copied
        // to the mapped field and the method returns. Otherwise a reverse lookup by value finds
        // the key field to copy to, and names in neither place are ignored.
        Object fieldKey = RsmConstants.SIMPLE_RSM_FIELD.get(propName);
        if (null != fieldKey) {
            IDataModel model = getModel();
            model.setValue(String.valueOf(fieldKey), model.getValue(propName));
            return;
        }
        Object propVal = ResumeUtilsHelper.getKeyByValue(RsmConstants.SIMPLE_RSM_FIELD, propName);
        if (null != propVal) {
            IDataModel model = getModel();
            model.setValue(String.valueOf(propVal), model.getValue(propName));
        }
    }


    /**
     * 生日改变事件,修改年龄,修改生日
     *
     * @param birthday 生日
     */
    private void handlerBirthdayChange(Date birthday) {
        IDataModel model = this.getModel();
        // The value writes are made inside beginInit/endInit, so setting birthday and sbirthday
        // here does not call this handler again. A null birthday clears both age fields.
        model.beginInit();
        Object age = null;
        if (null != birthday) {
            //计算年龄
            age = ResumeAnalysisHelper.calculateAge(birthday);
        }
        model.setValue("age", age);
        model.setValue("sage", age);
        model.setValue("birthday", birthday);
        model.setValue("sbirthday", birthday);
        model.setValue("propbirthday", birthday);
        model.endInit();
        IFormView view = this.getView();
        // Values set in init mode are not pushed to the page, so the visible fields are refreshed
        // explicitly; propbirthday is updated in the model only.
        view.updateView("age");
        view.updateView("sage");
        view.updateView("birthday");
        view.updateView("sbirthday");
    }
}
