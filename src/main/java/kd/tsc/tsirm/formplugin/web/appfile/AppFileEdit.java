/*
 * Plugin for the application file edit page. Before the form opens, it resolves the record id and
 * builds a caption from the applicant's name. Before binding, it reads the file status into fields
 * and picks the status that child pages open with. After binding, it builds the header, hides
 * operations by status, offer rules and permission, and loads the tabs with that child status. On
 * close it asks the embedded resume page about unsaved changes and closes once that is settled.
 * beforeBindData must run before afterBindData, because it sets fileStatus, isInProcess and
 * subViewStatus, which the later steps read.
 */
package kd.tsc.tsirm.formplugin.web.appfile;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tsirm.business.domain.appfile.form.AppFileFormHelper;
import kd.tsc.tsirm.business.domain.appfile.form.AppFileTabHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileOfferHelper;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileConstants;
import kd.tsc.tsirm.common.constants.appfile.AppFileOperateEnum;
import kd.tsc.tsirm.common.constants.appfile.AppFileTabEnum;
import kd.tsc.tsirm.common.constants.rsm.sr.SrRsmKDString;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 投递档案编辑页
 */
public class AppFileEdit extends HRDataBaseEdit {

    private static final String KEY_REDELIVERYNUM = "redeliverynum";
    private static final String KEY_REDELIVERYNUMTXT = "redeliverynumtxt";
    public static final String KEY_TABORIGINRSM = "taboriginrsm";
    private static final String KEY_ORIGINRESFLEX = "originresflex";
    private static final String KEY_FLEXAPPRSM = "flexapprsm";
    private static final String KEY_REPEATDELIVERFLEX = "flexpanelap15";
    private static final String KEY_OTHERAPPFLEX = "tabotherapp";
    /**
     * Page-cache key for the embedded resume page id. It is handed to
     * AppFileTabHelper.showAppResPage in initTab, read in beforeClosed, and removed on every close
     * path.
     */
    private static final String KEY_APPRES_PAGE = "apprespageid";
    private static final String KEY_TABOFFER = "taboffer";
    private static final String KEY_TABHIRE = "tabhire";
    private static final String KEY_OPRECORD = "taboprecord";

    /**
     * Set in beforeBindData from AppFileHelper.isInProcess. It decides whether child pages may
     * open with a non-view status and whether the add-offer button can show.
     */
    private Boolean isInProcess = Boolean.FALSE;
    /**
     * File status read in beforeBindData. Later it is the key into HIDE_OP_MAP, and it stays null
     * until beforeBindData runs.
     */
    private String fileStatus = null;
    /**
     * Status handed to the child tabs. It stays VIEW unless the file is in process. In that case
     * it comes from the page's own show parameter, or becomes EDIT when isEdit is given.
     */
    private OperationStatus subViewStatus = OperationStatus.VIEW;

    /**
     * Toolbar control keys to hide for one file status, selected through HIDE_OP_MAP. For the
     * in-process status only archive and recover are hidden.
     */
    private static final List<String> HIDE_OP_A = ImmutableList.of(
            AppFileOperateEnum.ARCHIVE.getCtrlKey(),
            AppFileOperateEnum.RECOVER.getCtrlKey());
    private static final List<String> HIDE_OP_B = ImmutableList.of(
            AppFileOperateEnum.CHANGESTAGE.getCtrlKey(),
            AppFileOperateEnum.ELIMINATE.getCtrlKey(),
            AppFileOperateEnum.LOCK.getCtrlKey(),
            AppFileOperateEnum.UNLOCK.getCtrlKey(),
            AppFileOperateEnum.FILTER.getCtrlKey(),
            AppFileOperateEnum.ARRANGEANINTERVIEW.getCtrlKey(),
            AppFileOperateEnum.HIREAPPROVAL.getCtrlKey(),
            AppFileOperateEnum.ARCHIVE.getCtrlKey());
    private static final List<String> HIDE_OP_C = ImmutableList.of(
            AppFileOperateEnum.TRANSFERPOS.getCtrlKey(),
            AppFileOperateEnum.ELIMINATE.getCtrlKey(),
            AppFileOperateEnum.RECOVER.getCtrlKey(),
            AppFileOperateEnum.FILTER.getCtrlKey(),
            AppFileOperateEnum.ARRANGEANINTERVIEW.getCtrlKey(),
            AppFileOperateEnum.HIREAPPROVAL.getCtrlKey());
    private static final List<String> HIDE_OP_D = ImmutableList.of(
            AppFileOperateEnum.TRANSFERPOS.getCtrlKey(),
            AppFileOperateEnum.CHANGESTAGE.getCtrlKey(),
            AppFileOperateEnum.ELIMINATE.getCtrlKey(),
            AppFileOperateEnum.RECOVER.getCtrlKey(),
            AppFileOperateEnum.FILTER.getCtrlKey(),
            AppFileOperateEnum.ARRANGEANINTERVIEW.getCtrlKey(),
            AppFileOperateEnum.HIREAPPROVAL.getCtrlKey(),
            AppFileOperateEnum.ARCHIVE.getCtrlKey());
    private static final List<String> HIDE_OP_E = ImmutableList.of(
            AppFileOperateEnum.TRANSFERPOS.getCtrlKey(),
            AppFileOperateEnum.CHANGESTAGE.getCtrlKey(),
            AppFileOperateEnum.ELIMINATE.getCtrlKey(),
            AppFileOperateEnum.RECOVER.getCtrlKey(),
            AppFileOperateEnum.FILTER.getCtrlKey(),
            AppFileOperateEnum.ARRANGEANINTERVIEW.getCtrlKey(),
            AppFileOperateEnum.HIREAPPROVAL.getCtrlKey(),
            AppFileOperateEnum.ARCHIVE.getCtrlKey());
    private static final List<String> HIDE_OP_F = ImmutableList.of(
            AppFileOperateEnum.TRANSFERPOS.getCtrlKey(),
            AppFileOperateEnum.CHANGESTAGE.getCtrlKey(),
            AppFileOperateEnum.ELIMINATE.getCtrlKey(),
            AppFileOperateEnum.RECOVER.getCtrlKey(),
            AppFileOperateEnum.LOCK.getCtrlKey(),
            AppFileOperateEnum.UNLOCK.getCtrlKey(),
            AppFileOperateEnum.FILTER.getCtrlKey(),
            AppFileOperateEnum.ARRANGEANINTERVIEW.getCtrlKey(),
            AppFileOperateEnum.HIREAPPROVAL.getCtrlKey(),
            AppFileOperateEnum.ARCHIVE.getCtrlKey(),
            AppFileOperateEnum.SENDMSG.getCtrlKey(),
            AppFileOperateEnum.REGMARK.getCtrlKey());
    private static final List<String> HIDE_OP_G = ImmutableList.of(
            AppFileOperateEnum.TRANSFERPOS.getCtrlKey(),
            AppFileOperateEnum.CHANGESTAGE.getCtrlKey(),
            AppFileOperateEnum.ELIMINATE.getCtrlKey(),
            AppFileOperateEnum.RECOVER.getCtrlKey(),
            AppFileOperateEnum.LOCK.getCtrlKey(),
            AppFileOperateEnum.UNLOCK.getCtrlKey(),
            AppFileOperateEnum.FILTER.getCtrlKey(),
            AppFileOperateEnum.ARRANGEANINTERVIEW.getCtrlKey(),
            AppFileOperateEnum.HIREAPPROVAL.getCtrlKey(),
            AppFileOperateEnum.ARCHIVE.getCtrlKey(),
            AppFileOperateEnum.SENDMSG.getCtrlKey(),
            AppFileOperateEnum.REGMARK.getCtrlKey());
    /**
     * Maps each file status to the operations hidden for it. A status not in the map hides nothing
     * in showProcessOp. The map is wrapped read-only once the anonymous HashMap initializer has
     * filled it.
     */
    private static final Map<String, List<String>> HIDE_OP_MAP = Collections.unmodifiableMap(new HashMap<String, List<String>>() {{
        put(AppFileConstants.APP_FILE_STATUS_IN, HIDE_OP_A);
        put(AppFileConstants.APP_FILE_STATUS_OUT, HIDE_OP_B);
        put(AppFileConstants.APP_FILE_STATUS_TBEMP, HIDE_OP_C);
        put(AppFileConstants.APP_FILE_STATUS_EMPED, HIDE_OP_D);
        put(AppFileConstants.APP_FILE_STATUS_ENDEMP, HIDE_OP_E);
        put(AppFileConstants.APP_FILE_STATUS_INVALID, HIDE_OP_F);
        put(AppFileConstants.APP_FILE_STATUS_EXPIRED, HIDE_OP_G);
    }});

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        BillShowParameter showParameter = (BillShowParameter) args.getFormShowParameter();
        // A string "id" custom param fills in a missing pkId. It must hold a number, or the cast
        // or Long.valueOf throws.
        if (showParameter.getPkId() == null && showParameter.getCustomParam("id") != null) {
            Long pkId = Long.valueOf((String) showParameter.getCustomParam("id"));
            showParameter.setPkId(pkId);
        }
        if (showParameter.getPkId() != null) {

            Long pkId = Long.valueOf(showParameter.getPkId().toString());
            DynamicObject appFile = AppFileDataHelper.queryAppFileById(pkId);
            if (appFile != null) {
                String name = appFile.getString("name");
                if (HRStringUtils.isNotEmpty(name)) {
                    // Long names are cut for the caption: a 10-character name shows its first 8
                    // characters followed by "...".
                    if (name.length() > 8) {
                        name = name.substring(0, 8) + "...";
                    }
                    // The resource text is the format pattern and the name its single argument.
                    // Locale.ROOT keeps the formatting the same for every user locale.
                    showParameter.setCaption(String.format(
                            Locale.ROOT,
                            AppFileResManagerHelper.getAppFileTabName(),
                            name));
                }
            }
        }
    }


    /**
     * Overridden with an empty body and no super call, so the base class's listener registration
     * does not run for this page.
     */
    @Override
    public void registerListener(EventObject evt) {
    }

    @Override
    public void beforeBindData(EventObject evt) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        fileStatus = dataEntity.getString("filestatus");
        isInProcess = AppFileHelper.isInProcess(fileStatus);

        // 所有的子页面展示的时候都需要获取外层父类页面的标识，方便查询子页面的数据.
        // 如果是自己打开的列表，则从主流程中获取投递档案对象+parent_key(父页面(列表页)的KEY), 否则直接从子外层父页面获取父页面(列表页)的key
        String parentKey = (String) this.getView().getFormShowParameter().getCustomParam("parent_key");
        // When the opener passed parent_key, that key is cached and othertab is hidden. Otherwise
        // the parent view's form id is cached, which needs a parent view to exist.
        if (parentKey != null) {
            this.getView().getPageCache().put("parent_key", parentKey);
            // 外部打开的子页面，隐藏其他流程页面
            this.getView().setVisible(false, "othertab");
        } else {
            // 自己打开的列表
            this.getView().getPageCache().put("parent_key", this.getView().getParentView().getFormShowParameter().getFormId());
        }

        // 进行中的需要处理下编辑的操作
        if (isInProcess) {

            // Any non-null isOnlyView keeps child pages read-only. It also replaces the cached
            // parent_key with a fixed form id and hides othertab.
            Object isOnlyView = this.getView().getFormShowParameter().getCustomParam("isOnlyView");
            if (null != isOnlyView) {
                this.subViewStatus = OperationStatus.VIEW;
                this.getView().getPageCache().put("parent_key", "tsrbs_commrec");
                this.getView().setVisible(false, "othertab");
            } else {

                // Otherwise child pages take the status this page itself was opened with.
                this.subViewStatus = this.getView().getFormShowParameter().getStatus();

            }

            // 传入isEdit参数时，子页面以编辑状态打开
            Object isEdit = this.getView().getFormShowParameter().getCustomParam("isEdit");
            // A non-empty isEdit overrides both branches above and forces EDIT.
            if (ObjectUtils.isNotEmpty(isEdit)) {
                this.subViewStatus = OperationStatus.EDIT;
            }

        }
        // The page itself always shows as VIEW. This must come after the opened status is read
        // above, or child pages would only ever see VIEW.
        this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
    }

    /**
     * Order matters here. Operations are hidden first, then any passed message is shown, and last
     * the tabs load and the resume tab is selected.
     */
    @Override
    public void afterBindData(EventObject evt) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        this.initPanel(dataEntity);
        this.showOtherPageMsg();
        this.initTab();
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        // 当投递档案简历页面，相关页面有改动，这是需要弹框提示是否保存数据
        String rsmViewPageId = this.getPageCache().get(KEY_APPRES_PAGE);
        // Finds the embedded resume page by its cached id. If there is none, the close goes on
        // without a prompt.
        IFormView rsmView = this.getView().getView(rsmViewPageId);
        if (null != rsmView) {
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("tsirm_srrsm", this);
            // A false return means the resume page reports nothing to confirm, so the cached id is
            // removed and the view closes at once. A true return cancels this close, and the
            // answer comes back through closedCallBack or confirmCallBack with id "tsirm_srrsm".
            if (!RsmHelper.showDataChangeForm(rsmView, this.getView(), confirmCallBackListener)) {
                this.getPageCache().remove(KEY_APPRES_PAGE);
                this.getView().close();
            } else {
                evt.setCancel(true);
            }
        }
        // Turns off the base change check for this page, leaving the resume-page check above as
        // the only close prompt.
        evt.setSkipNoField(true);
        evt.setCheckDataChange(false);
    }

    /**
     * Both callbacks remove the cached resume page id before closing. This way the close they
     * trigger does not look up the same resume page again.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        switch (actionId) {
            case "tsirm_srrsm":
                this.getPageCache().remove(KEY_APPRES_PAGE);
                this.getView().close();
                break;
            default:
                break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only a Yes answer closes the page; any other answer leaves it open.
        if (messageBoxClosedEvent.getResult().getValue() == MessageBoxResult.Yes.getValue()) {
            switch (callBackId) {
                case "tsirm_srrsm":
                    this.getPageCache().remove(KEY_APPRES_PAGE);
                    this.getView().close();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 显示其他页面信息
     */
    private void showOtherPageMsg() {
        // successMsg is a one-time message from the opener. The blacklist-added text shows as a
        // tip, and any other text as a success notice.
        String successMsg = (String) this.getView().getFormShowParameter().getCustomParam("successMsg");
        if (HRStringUtils.isNotEmpty(successMsg)) {
            if (SrRsmKDString.addNewSuccessBlackList().equals(successMsg)) {
                this.getView().showTipNotification(successMsg);
            } else {
                this.getView().showSuccessNotification(successMsg);
            }
            // Removing the param and re-caching the show parameter keeps the message from showing
            // again on a later bind.
            this.getView().getFormShowParameter().getCustomParams().remove("successMsg");
            this.getView().cacheFormShowParameter();
        }
    }

    /**
     * hideCtrlKey collects every control hidden by the offer check and the status rules. The
     * permission check then receives that set.
     */
    private void initPanel(DynamicObject dataEntity) {
        // 界面控件隐藏集合，便于分页签判断
        Set<String> hideCtrlKey = Sets.newHashSetWithExpectedSize(4);

        // 投递档案头
        AppFileFormHelper.showAppFileHeaderForm(this.getView(), dataEntity.getLong("id"), "flex_head", null);

        // 添加offer按钮
        this.handleShowAddOfferBtn(dataEntity, hideCtrlKey);

        // 处理page隐藏
        this.showProcessOp(hideCtrlKey);
        // 进行投递档案操作权限判断
        AppFileHelper.checkAppFilePermAndSetVisible(this.getView(), hideCtrlKey);
    }

    private void showProcessOp(Set<String> hideCtrlKey) {
        // A null status, or one missing from the map, returns null, so nothing is hidden here.
        List<String> hideOps = HIDE_OP_MAP.get(fileStatus);
        if (hideOps != null) {
            this.getView().setVisible(false, hideOps.toArray(new String[0]));
            hideCtrlKey.addAll(hideOps);
        }
    }

    /**
     * 添加offer按钮的显示
     *
     * @param dataEntity
     */
    private void handleShowAddOfferBtn(DynamicObject dataEntity, Set<String> hideCtrlKey) {
        // The add-offer button shows only when four checks all pass: offer stage, offer status, in
        // process, and the add-offer right in the file's creating org. Otherwise it is hidden and
        // its key is added to hideCtrlKey.
        Long appFileOrgId = dataEntity.getLong("createorg.id");
        // 判断当前投递档案是否处于offer阶段、offer状态是否满足、状态是否为进行中，以及添加offer权限
        if (AppFileOfferHelper.validateInOfferStage(dataEntity) && AppFileOfferHelper.validateOfferStatus(dataEntity)
                && this.isInProcess && AppFileOfferHelper.hasAddOfferRight(appFileOrgId)) {
            this.getView().setVisible(Boolean.TRUE, AppFileOperateEnum.BARADDOFFER.getCtrlKey());
        } else {
            this.getView().setVisible(Boolean.FALSE, AppFileOperateEnum.BARADDOFFER.getCtrlKey());
            hideCtrlKey.add(AppFileOperateEnum.BARADDOFFER.getCtrlKey());
        }
    }

    /**
     * 加载tab信息
     */
    private void initTab() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Long appFileId = dataEntity.getLong("id");

        // 投递简历 flexapprsm
        DynamicObject appRes = dataEntity.getDynamicObject("appres");
        // The resume page is embedded only when the file references an appres. The other tabs load
        // from the file id or the data entity, most with subViewStatus.
        if (appRes != null) {
            AppFileTabHelper.showAppResPage(KEY_FLEXAPPRSM, KEY_APPRES_PAGE, this, appRes, this.subViewStatus);
        }

        // 笔试申请 tabexamwritten
        AppFileTabHelper.showExamWrittenTab(appFileId, "tabexamwritten", this.getView(), this.subViewStatus);
        // 面试申请 tabexamination
        AppFileTabHelper.showExaminationTab(appFileId, "tabexamination", this.getView(), this.subViewStatus);
        // 混合投递 tabotherapp
        AppFileTabHelper.initOtherTab(KEY_OTHERAPPFLEX, dataEntity, this.getView());

        // 测评信息 evalTab
        AppFileTabHelper.initAssessTab("tabevalinfo",
                "panel_interview",
                "panel_filterfeedback",
                appFileId, this.getView(), this.subViewStatus);

        // 入职 tabhire
        AppFileTabHelper.initHireTab(KEY_TABHIRE, dataEntity, this.getView(), this.subViewStatus);
        // 相关操作记录 taboprecord
        AppFileTabHelper.initOpRecordTab(KEY_OPRECORD, dataEntity, this.getView());

        // 所有tab加载完毕，选中默认显示tab
        AppFileTabHelper.activeTab(this.getView(), AppFileTabEnum.CHL_RSM);
        // Records "0" under isFirstEnter once every tab is loaded and the default resume tab is
        // active.
        this.getPageCache().put("isFirstEnter", "0");
    }
}
