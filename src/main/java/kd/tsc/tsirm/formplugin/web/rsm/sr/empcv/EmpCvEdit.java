/*
 * Drives an employee resume form whose open status decides which sections can be edited and which
 * add buttons are shown. When the custom parameter dataSource is "1", a base64-serialized resume
 * passed in by the caller fills the model and page cache, and nothing is written to the store; any
 * other value persists changes at once. The personal, contact, job-intention and self-description
 * sections each use an edit, cancel and save trio. Edit snapshots the section's fields into the
 * page cache, cancel asks for confirmation through the data-change dialog, and save writes through
 * executeUpdateRsm and refreshes the parent view. Add buttons open modal sub-forms whose close
 * callbacks save the returned entry and reload that list.
 */
package kd.tsc.tsirm.formplugin.web.rsm.sr.empcv;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableList;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmCommonHelper;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmEduExpHelper;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmHelper;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmLangAblHelper;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmPosOrgRelHelper;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmPrjExpHelper;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmWorkExpHelper;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmWorkRelHelper;
import kd.tsc.tsirm.business.domain.rsm.sr.service.PreRsmService;
import kd.tsc.tsirm.business.domain.rsm.sr.service.RsmService;
import kd.tsc.tsirm.common.constants.rsm.sr.RsmConstants;
import kd.tsc.tsirm.common.constants.rsm.sr.SrRsmKDString;
import kd.tsc.tsrbd.business.domain.perm.PermItemCommonService;
import kd.tsc.tsrbd.common.utils.PageUtils;
import kd.tsc.tsrbs.business.domain.common.service.FormShowHelper;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;

/**
 * Holds no instance fields beyond constants, so all per-form state lives in the view's page cache:
 * the add-mode change flag, one JSON snapshot per section being edited, and the serialized resume
 * used for change detection.
 */
public class EmpCvEdit extends HRDataBaseEdit {
    /**
     * Keys of the flex panels that hold the add buttons for each experience list; view mode hides
     * them all together.
     */
    private final static String KEY_ADDEDUEXPFLEX = "flexpanelap";
    private final static String KEY_ADDWORKEXPFLEX = "flexpanelap1";
    private final static String KEY_ADDPRJEXPFLEX = "flexpanelap11";
    private final static String KEY_ADDWORKRELAFLEX = "addworkrrelaflexpanelap";
    private final static String KEY_ADDLANGABLFLEX = "addlangablflexpanelap";


    /**
     * The body is empty and does not call super, so the base class's handling of this event is not
     * run for this form.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs preOpenFormEventArgs) {
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        // 根据打开状态控制简历相关面板及按钮的显示与编辑
        FormShowParameter showParameter = this.getView().getFormShowParameter();

        // Only ADDNEW, EDIT and VIEW are handled; any other status gets the non-add setup without
        // either section branch.
        int status = showParameter.getStatusValue();
        IPageCache pageCache = this.getPageCache();
        // In add mode the change flag is "1", which makes beforeClosed show the data-change
        // confirmation; every other status stores "0" so closing skips it.
        if (status == OperationStatus.ADDNEW.getValue()) {
            //标识是否调整过数据，确认本次操作是否需要记录数据变化
            pageCache.put("key_checkchange_cache", "1");
            // Add mode passes true to showSimpleRsm, the other statuses false; propertyChanged
            // flips the same switch when the completion checkbox changes.
            RsmCommonHelper.showSimpleRsm(this.getView(), true);
            this.getView().setVisible(Boolean.TRUE, "panel_applyinfo");
        } else {
            pageCache.put("key_checkchange_cache", "0");
            RsmCommonHelper.showSimpleRsm(this.getView(), false);
            this.getView().setVisible(Boolean.FALSE, "panel_applyinfo");
            // Edit mode starts every section read-only with only its edit button showing, so the
            // user has to open each section before changing it.
            if (status == OperationStatus.EDIT.getValue()) {
                setPerInfoDisEdit();
                setConInfoDisEdit();
                setJobIntentionDisEdit();
                setSelfDescDisEdit();
            } else if (status == OperationStatus.VIEW.getValue()) {
                // View mode hides every section's edit, cancel and save items and all add-button
                // panels, leaving no path to change data; the section fields are not enabled here
                // either.
                getView().setVisible(Boolean.FALSE, "bar_peredit", "bar_percancel", "bar_persave", "bar_concancel",
                        "bar_conedit", "bar_consave", "bar_selfedit", "bar_selfsave", "bar_selfcancel", KEY_ADDEDUEXPFLEX,
                        KEY_ADDWORKEXPFLEX, KEY_ADDPRJEXPFLEX, KEY_ADDWORKRELAFLEX, KEY_ADDLANGABLFLEX,
                        "bar_jobintentionedit", "bar_jobintentioncancel", "bar_jobintentionsave");
            }
        }
        // 处理简历入参
        paramResume(showParameter, pageCache);
    }

    /**
     * Acts only when dataSource is "1" and a resume string is present; otherwise the form keeps
     * whatever the model bound normally.
     */
    private void paramResume(FormShowParameter showParameter, IPageCache pageCache) {
        String resume = (String) showParameter.getCustomParam("resume");
        String dataSource = (String) showParameter.getCustomParam("dataSource"); // 当前数据来源
        if ("1".equals(dataSource) && HRStringUtils.isNotEmpty(resume)) {
            // The parameter must hold a base64-serialized AppResumeBo; another type would fail on
            // this cast.
            AppResumeBo resumeBo = (AppResumeBo) SerializationUtils.deSerializeFromBase64(resume);
            // 初始化一次
            resumeBo = ResumeUtilsHelper.copyResumeBoIR(resumeBo);
            // 简历基本信息直接赋值
            DynamicObject rsm = resumeBo.getRsm();
            IDataModel model = this.getModel();
            DataEntityPropertyCollection propertyCollection = rsm.getDataEntityType().getProperties();
            // Each property of the resume header's entity type is copied onto the model under the
            // same name, so header fields are matched purely by property name.
            for (IDataEntityProperty property : propertyCollection) {
                String propName = property.getName();
                model.setValue(propName, rsm.get(propName));
            }
            // 工作关系
            List<DynamicObject> workRelaList = resumeBo.getEntryIR("tsirm_srrsmworkrela");
            // Entry lists are not written to the model; each is serialized into the page cache
            // under its entry entity name, one key per list.
            ResumeUtilsHelper.serializeDynamicObject(pageCache, "tsirm_srrsmworkrela", workRelaList);

            // 教育经历
            List<DynamicObject> eduExpList = resumeBo.getEntryIR("tsirm_srrsmeduexp");
            ResumeUtilsHelper.serializeDynamicObject(pageCache, "tsirm_srrsmeduexp", eduExpList);

            // 语言能力
            List<DynamicObject> langAblExpList = resumeBo.getEntryIR("tsirm_srrsmlangabl");
            ResumeUtilsHelper.serializeDynamicObject(pageCache, "tsirm_srrsmlangabl", langAblExpList);

            // 工作经历
            List<DynamicObject> workExpList = resumeBo.getEntryIR("tsirm_srrsmworkexp");
            ResumeUtilsHelper.serializeDynamicObject(pageCache, "tsirm_srrsmworkexp", workExpList);

            // 项目经历
            List<DynamicObject> prjExpList = resumeBo.getEntryIR("tsirm_srrsmprjexp");
            ResumeUtilsHelper.serializeDynamicObject(pageCache, "tsirm_srrsmprjexp", prjExpList);
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        // The four panels are passed to setFlexCollapsible with false.
        PageUtils.setFlexCollapsible(
                ImmutableList.of("panel_perinfo", "advpanel_tkofcexp", "advpanel_eduexp", "panel_contactinfo"),
                false, this.getView());
        // In add mode this id can be 0; the close-callback handlers skip saving for 0 but the list
        // reloads here still run with it.
        Long rsmId = this.getView().getModel().getDataEntity().getLong("id");
        //加载任职经历
        RsmHelper.reloadRsmExpView("tsirm_empcvposorgrel", "flexpanelcontent_posorgre", rsmId, this.getView());
        //加载教育经历
        RsmHelper.reloadRsmExpView("tsirm_empcveduexp", "flexpanelcontent_eduexp", rsmId, this.getView());
        IDataModel model = this.getModel();
        //加载工龄
        int workMonths = model.getDataEntity().getInt("workingyears");
        RsmCommonHelper.setShowWorkYears(workMonths, this.getView());
        // 缓存当前简历数据，用于判断数据是否变化
        DynamicObject rsmEntity = this.getModel().getDataEntity();
        // Snapshot of the bound resume, keyed by getCacheEntityKey; executeUpdateRsm compares
        // against it through dataIsChanged and stores a fresh one after each update.
        ResumeUtilsHelper.serialize(this.getPageCache(), RsmCommonHelper.getCacheEntityKey(rsmEntity), rsmEntity);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        // Only the completemodeck checkbox is handled; other property changes fall through with no
        // effect.
        String propName = propertyChangedArgs.getProperty().getName();
        // 完善模式
        if ("completemodeck".equals(propName)) {
            // 如果开启手动完善，则将简历明细 需要手动完善的表单设置为可编辑
            if (Boolean.TRUE.equals(propertyChangedArgs.getChangeSet()[0].getNewValue())) {
                // Turning completion on passes false to showSimpleRsm and reloads the experience
                // lists so they reflect current data.
                RsmCommonHelper.showSimpleRsm(this.getView(), false);
                RsmHelper.reloadExpList(this.getView());
            } else {
                // 关闭时，需要完善的表单设置不可编辑
                RsmCommonHelper.showSimpleRsm(this.getView(), true);
            }
        }
    }

    @Override
    public void registerListener(EventObject eventObject) {
        // "position" is a field rather than a button; its click opens the position picker handled
        // in click.
        this.addClickListeners("btn_addeduexp", "btn_addworkexp", "btn_addprjexp",
                "position", "btn_addworkrelaexp", "btn_addlangexp", "btn_addposorgrel");
        // Item listeners sit on the four toolbars; itemClick and handleItemClick route the
        // individual item keys inside them.
        this.addItemClickListeners("bar_per", "bar_con",
                "bar_jobintention", "bar_self");
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String key = evt.getItemKey();
        String opKey = evt.getOperationKey();
        // The item click is cancelled whenever the permission check for this item and operation
        // fails, so the action in itemClick does not run for it.
        evt.setCancel(!PermItemCommonService.getInstance().checkPermItemOp(key, opKey, this.getView())); // 权限
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        // Personal-info items are handled here and every other key goes to handleItemClick, where
        // unknown keys do nothing.
        switch (key) {
            case "bar_peredit":
                setPerInfoEdit();
                break;
            case "bar_percancel":
                // The cancel items pass a panel key, which checkInfoChange also uses as the
                // callback id of the confirm dialog.
                checkInfoChange("panel_per");
                break;
            case "bar_persave":
                savePreInfo();
                break;
            default:
                handleItemClick(key);
                break;
        }
    }

    /**
     * Routes the contact, job-intention and self-description items; each section has the same
     * edit, cancel and save pattern as the personal one.
     */
    private void handleItemClick(String key) {
        switch (key) {
            case "bar_conedit":
                setConInfoEdit();
                break;
            case "bar_concancel":
                checkInfoChange("panel_contact");
                break;
            case "bar_consave":
                saveConInfo();
                break;
            case "bar_jobintentionedit":
                setJobIntentionEdit();
                break;
            case "bar_jobintentioncancel":
                checkInfoChange("panel_jobintention");
                break;
            case "bar_jobintentionsave":
                saveJobIntentionInfo();
                break;
            case "bar_selfedit":
                setSelfDescEdit();
                break;
            case "bar_selfcancel":
                checkInfoChange("panel_selfdesc");
                break;
            case "bar_selfsave":
                saveSelfDesc();
                break;
            default:
                break;
        }
    }

    @Override
    public void click(EventObject evt) {
        // The control key decides which sub-form opens; keys not listed are ignored.
        String key = ((Control) evt.getSource()).getKey();
        switch (key) {
            case "btn_addworkrelaexp"://添加工作关系
                // Passing null as the primary key opens a blank record; the page key doubles as
                // the close-callback action id that closedCallBack switches on.
                showBaseForm("tsirm_srrsmworkrela", null, SrRsmKDString.workRelaExp());
                break;
            case "btn_addeduexp":
                showBaseForm("tsirm_srrsmeduexp", null, SrRsmKDString.eduExp());
                break;
            case "btn_addlangexp":
                showBaseForm("tsirm_srrsmlangabl", null, SrRsmKDString.langAblExp());
                break;
            case "btn_addworkexp":
                showBaseForm("tsirm_srrsmworkexp", null, SrRsmKDString.workExp());
                break;
            case "btn_addprjexp":
                showBaseForm("tsirm_srrsmprjexp", null, SrRsmKDString.prjExp());
                break;
            case "position":
                // The picker's callback id "tsirm_position" is the case that closedCallBack hands
                // to selectedPositionClosedCallBack.
                RsmService.openPositionF7Click(this.getView(), new CloseCallBack(this, "tsirm_position"));
                break;
            case "btn_addposorgrel":
                showBaseForm("tsirm_srrsmposorgrel", null, "任职经历");
                break;
            default:
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // A sub-form closed without return data triggers neither a save nor a refresh.
        if (closedCallBackEvent.getReturnData() == null)
            return;
        String dataSource = (String) this.getView().getFormShowParameter().getCustomParam("dataSource"); // 当前数据来源
        final String actionId = closedCallBackEvent.getActionId();
        // The action id is the page key set by showBaseForm, or "tsirm_position" for the picker,
        // so each entry type reaches its own handler.
        switch (actionId) {
            case "tsirm_srrsmworkrela":
                handleRCloseCallBackRsmWorkRelation(closedCallBackEvent, dataSource);
                break;
            case "tsirm_srrsmeduexp":
                handleRCloseCallBackRsmEduExp(closedCallBackEvent, dataSource);
                break;
            case "tsirm_srrsmlangabl":
                handleRCloseCallBackRsmLangAbl(closedCallBackEvent, dataSource);
                break;
            case "tsirm_srrsmworkexp":
                handleCloseCallBackRsmWordExp(closedCallBackEvent, dataSource);
                break;
            case "tsirm_srrsmprjexp":
                handleCLoseCallBackRsmPrjExp(closedCallBackEvent, dataSource);
                break;
            case "tsirm_position":
                RsmService.selectedPositionClosedCallBack(this.getView(), closedCallBackEvent.getReturnData());
                break;
            case "tsirm_srrsmposorgrel":
                handleCloseCallBackRsmTkOfcExp(closedCallBackEvent, dataSource);
                break;
            default:
        }
        // For stored resumes, any callback with data, including a position pick, calls
        // outTransaction with the resume id and TRUE, then refreshes the application-file header.
        if (!"1".equals(dataSource)) {
            // 取数据更新简历字段
            DynamicObject dataEntity = this.getModel().getDataEntity();
            RsmCommonHelper.outTransaction(dataEntity.getLong("id"), Boolean.TRUE);
            refreshAppFile();
        }
    }

    private void refreshAppFile() {
        // The header is refreshed only when the parent form's entity id starts with
        // "tsirm_appfile_view"; any other parent is left as is.
        IFormView view = this.getView().getParentView();
        boolean tssrmAppfileView = view.getEntityId().startsWith("tsirm_appfile_view");
        if (tssrmAppfileView) {// 申请件详情页面
            // The resume is read again by id so the header shows the stored values rather than the
            // form's model.
            DynamicObject rsmDy = RsmHelper.findOne(this.getModel().getDataEntity().getLong("id"));
            RsmService.refreshAppFileHeader(rsmDy, view, this.getView());
        }
    }

    private void handleRCloseCallBackRsmWorkRelation(ClosedCallBackEvent closedCallBackEvent, String dataSource) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Long rsmId = dataEntity.getLong("id");
        // Saves only for a resume that has a non-zero id and did not come from the dataSource "1"
        // parameter; otherwise only the list reloads, for example id 0 in add mode.
        if ((rsmId != null) && (rsmId != 0) && !"1".equals(dataSource)) {
            final Object returnData = closedCallBackEvent.getReturnData();
            if (returnData instanceof DynamicObject) {
                // The returned entry is combined with the resume's existing entries by
                // getAllExpSortList, and the resulting sorted list is saved as a whole.
                List<DynamicObject> sortResults = RsmCommonHelper
                        .getAllExpSortList(rsmId, Collections.singletonList((DynamicObject) returnData), "tsirm_srrsmworkrela");
                RsmWorkRelHelper.saveRsmWorkRelation(sortResults, rsmId, this.getPageCache());
            }
        }
        // Runs on every path through this handler, so the list is redrawn even when nothing was
        // saved.
        RsmHelper.reloadRsmExpView("tsirm_srrsmworkrela", "flexpanelcontent_workrela", rsmId, this.getView());
    }


    private void handleRCloseCallBackRsmEduExp(ClosedCallBackEvent closedCallBackEvent, String dataSource) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Long rsmId = dataEntity.getLong("id");
        if ((rsmId != null) && (rsmId != 0) && !"1".equals(dataSource)) {
            final Object returnData = closedCallBackEvent.getReturnData();
            if (returnData instanceof DynamicObject) {
                List<DynamicObject> sortResults = RsmCommonHelper
                        .getAllExpSortList(rsmId, Collections.singletonList((DynamicObject) returnData), "tsirm_srrsmeduexp");
                RsmEduExpHelper.saveRsmEduExp(sortResults, rsmId, this.getPageCache());
            }
        }
        // Refills the same container that afterBindData loaded from tsirm_empcveduexp.
        RsmHelper.reloadRsmExpView("tsirm_srrsmeduexp", "flexpanelcontent_eduexp", rsmId, this.getView());
        // Parameter-sourced resumes have no stored copy, so the preview is rebuilt from the model
        // instead.
        if ("1".equals(dataSource)) {
            PreRsmService.refreshPreViewOfEdu(this.getView(), this.getModel());
        }
    }

    private void handleRCloseCallBackRsmLangAbl(ClosedCallBackEvent closedCallBackEvent, String dataSource) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Long rsmId = dataEntity.getLong("id");
        if ((rsmId != null) && (rsmId != 0) && !"1".equals(dataSource)) {
            final Object returnData = closedCallBackEvent.getReturnData();
            if (returnData instanceof DynamicObject) {
                Object langCertScore = ((DynamicObject) returnData).get("langcertscore");
                // An empty certificate score is replaced with BigDecimal.ZERO before the entry is
                // sorted and saved.
                if (HRObjectUtils.isEmpty(langCertScore)) {
                    ((DynamicObject) returnData).set("langcertscore", BigDecimal.ZERO);
                }
                List<DynamicObject> sortResults = RsmCommonHelper
                        .getAllExpSortList(rsmId, Collections.singletonList((DynamicObject) returnData), "tsirm_srrsmlangabl");
                RsmLangAblHelper.saveRsmLangAbl(sortResults, rsmId, this.getPageCache());
            }
        }
        RsmHelper.reloadRsmExpView("tsirm_srrsmlangabl", "flexpanelcontent_langexp", rsmId, this.getView());
    }

    private void handleCloseCallBackRsmWordExp(ClosedCallBackEvent closedCallBackEvent, String dataSource) {
        Long rsmId = this.getModel().getDataEntity().getLong("id");
        if ((rsmId != null) && (rsmId != 0) && !"1".equals(dataSource)) {
            // Same flow as the other entry handlers, for work experience.
            List<DynamicObject> sortResults = RsmCommonHelper.getAllExpSortList(rsmId,
                    Collections.singletonList((DynamicObject) closedCallBackEvent.getReturnData()),
                    "tsirm_srrsmworkexp");
            RsmWorkExpHelper.saveRsmWorkExp(sortResults, rsmId, this.getPageCache());
        }
        RsmHelper.reloadRsmExpView("tsirm_srrsmworkexp", "flexpanelcontent_workexp", rsmId, this.getView());
        if ("1".equals(dataSource)) {
            PreRsmService.refreshPreViewOfWork(this.getView(), this.getModel());
        }
    }

    private void handleCloseCallBackRsmTkOfcExp(ClosedCallBackEvent closedCallBackEvent, String dataSource) {
        Long rsmId = this.getModel().getDataEntity().getLong("id");
        if ((rsmId != null) && (rsmId != 0) && !"1".equals(dataSource)) {
            List<DynamicObject> sortResults = RsmCommonHelper.getAllExpSortList(rsmId,
                    Collections.singletonList((DynamicObject) closedCallBackEvent.getReturnData()), "tsirm_srrsmposorgrel");
            // Position-history entries go through the same sort-then-save path.
            RsmPosOrgRelHelper.saveRsmPosOrgRelExp(sortResults, rsmId, this.getPageCache());
        }
        // Refills the container that afterBindData loaded from tsirm_empcvposorgrel.
        RsmHelper.reloadRsmExpView("tsirm_srrsmposorgrel", "flexpanelcontent_posorgre", rsmId, this.getView());
        if ("1".equals(dataSource)) {
            // Position history refreshes the work preview too, as handleCloseCallBackRsmWordExp
            // does.
            PreRsmService.refreshPreViewOfWork(this.getView(), this.getModel());
        }
    }

    private void handleCLoseCallBackRsmPrjExp(ClosedCallBackEvent closedCallBackEvent, String dataSource) {
        Long rsmId = this.getModel().getDataEntity().getLong("id");
        if ((rsmId != null) && (rsmId != 0) && !"1".equals(dataSource)) {
            List<DynamicObject> sortResults = RsmCommonHelper.getAllExpSortList(rsmId,
                    Collections.singletonList((DynamicObject) closedCallBackEvent.getReturnData()), "tsirm_srrsmprjexp");
            // Project experience has no preview refresh for parameter-sourced resumes, unlike
            // education and work.
            RsmPrjExpHelper.saveRsmPrjExp(sortResults, rsmId, this.getPageCache());
        }
        RsmHelper.reloadRsmExpView("tsirm_srrsmprjexp", "flexpanelcontent_prjexp", rsmId, this.getView());
    }


    /**
     * Opens a modal add form only when appFileValidCanEdit allows it; otherwise the click does
     * nothing.
     */
    private void showBaseForm(String pageKey, Long pkId, String caption) {
        if (RsmHelper.appFileValidCanEdit(this.getView())) {
            BaseShowParameter showParameter = FormShowHelper
                    .createBaseFormShowParameter(pageKey, null, ShowType.Modal, null);
            showParameter.setCloseCallBack(new CloseCallBack(this, pageKey));
            Object rsmId = this.getModel().getDataEntity().get("id");
            // The resume id is passed as text; a null id becomes "0", for example in a record that
            // was never saved.
            showParameter.setCustomParam("rsm_id", Objects.toString(rsmId, "0"));
            showParameter.setStatus(OperationStatus.ADDNEW);
            // dataSource is forwarded so the sub-form follows the same stored-or-parameter mode as
            // this one.
            showParameter.setCustomParam("dataSource", this.getView().getFormShowParameter().getCustomParam("dataSource"));
            if (HRStringUtils.isNotEmpty(caption)) {
                showParameter.setCaption(caption);
            }
            if (pkId != null) {
                showParameter.setPkId(pkId);
            }
            this.getView().showForm(showParameter);
        }
    }


    /**
     * Entering edit mode also passes through appFileValidCanEdit, so a refused check leaves the
     * section read-only with no snapshot taken.
     */
    private void setPerInfoEdit() {
        if (RsmHelper.appFileValidCanEdit(this.getView())) {
            this.getView().setVisible(Boolean.FALSE, "bar_peredit");
            this.getView().setVisible(Boolean.TRUE, "bar_percancel", "bar_persave");
            this.getView().setEnable(Boolean.TRUE, RsmConstants.KEY_PREINFO_FIELDS);
            // The snapshot is taken when editing starts and stays in the cache until cancel or
            // save removes it.
            cachePreInfo();
        }
    }

    private void setConInfoEdit() {
        if (RsmHelper.appFileValidCanEdit(this.getView())) {
            this.getView().setVisible(Boolean.FALSE, "bar_conedit");
            this.getView().setVisible(Boolean.TRUE, "bar_concancel", "bar_consave");
            // Only phone and email are editable in the contact section, matching the two values
            // cacheConInfo snapshots.
            this.getView().setEnable(Boolean.TRUE, "phone", "email");
            cacheConInfo();
        }
    }

    private void setJobIntentionEdit() {
        if (RsmHelper.appFileValidCanEdit(this.getView())) {
            this.getView().setVisible(Boolean.FALSE, "bar_jobintentionedit");
            this.getView().setVisible(Boolean.TRUE, "bar_jobintentioncancel", "bar_jobintentionsave");
            this.getView().setEnable(Boolean.TRUE, "expccity", "expcfunction", "iscompemp", "accplacechange");
            cacheJobIntentionInfo();
        }
    }

    private void setSelfDescEdit() {
        if (RsmHelper.appFileValidCanEdit(this.getView())) {
            this.getView().setVisible(Boolean.FALSE, "bar_selfedit");
            this.getView().setVisible(Boolean.TRUE, "bar_selfcancel", "bar_selfsave");
            this.getView().setEnable(Boolean.TRUE, "selfevaluation");
            cacheSelfDescInfo();
        }
    }

    /**
     * The reverse of setPerInfoEdit, with no permission check and no cache change; callers clear
     * the snapshot themselves.
     */
    private void setPerInfoDisEdit() {
        this.getView().setVisible(Boolean.TRUE, "bar_peredit");
        this.getView().setVisible(Boolean.FALSE, "bar_percancel", "bar_persave");
        this.getView().setEnable(Boolean.FALSE, RsmConstants.KEY_PREINFO_FIELDS);
    }

    private void setConInfoDisEdit() {
        this.getView().setVisible(Boolean.TRUE, "bar_conedit");
        this.getView().setVisible(Boolean.FALSE, "bar_concancel", "bar_consave");
        this.getView().setEnable(Boolean.FALSE, "phone", "email");
    }

    private void setJobIntentionDisEdit() {
        this.getView().setVisible(Boolean.TRUE, "bar_jobintentionedit");
        this.getView().setVisible(Boolean.FALSE, "bar_jobintentioncancel", "bar_jobintentionsave");
        this.getView().setEnable(Boolean.FALSE, "expccity", "expcfunction", "iscompemp", "accplacechange");
    }

    private void setSelfDescDisEdit() {
        this.getView().setVisible(Boolean.TRUE, "bar_selfedit");
        this.getView().setVisible(Boolean.FALSE, "bar_selfcancel", "bar_selfsave");
        this.getView().setEnable(Boolean.FALSE, "selfevaluation");
    }

    private void cachePreInfo() {
        IDataModel model = this.getModel();
        JSONObject preInfoJson = new JSONObject();//个人信息

        // Dates are stored as formatted strings and basedata values as their id, so the JSON holds
        // plain values instead of entity objects.
        for (final String field : RsmConstants.KEY_PREINFO_FIELDS) {
            Object value = model.getValue(field);
            if (value instanceof Date) {
                preInfoJson.put(field, HRDateTimeUtils.format((Date) value));
            } else if (value instanceof DynamicObject) { // 基础资料
                preInfoJson.put(field, ((DynamicObject) value).get("id"));
            } else {
                preInfoJson.put(field, value);
            }
        }
        // Stored as one JSON string under preinfo_data_cache.
        this.getView().getPageCache().put("preinfo_data_cache", preInfoJson.toJSONString());
    }

    private void cacheConInfo() {
        IDataModel model = this.getModel();
        JSONObject conInfoJson = new JSONObject();
        // Both values are stored raw; saveConInfo later reads them back as strings for comparison.
        conInfoJson.put("phone", model.getValue("phone"));
        conInfoJson.put("email", model.getValue("email"));
        this.getView().getPageCache().put("coninfo_data_cache", conInfoJson.toJSONString());
    }

    private void cacheJobIntentionInfo() {
        IDataModel model = this.getModel();
        JSONObject jobIntentionInfoJson = new JSONObject();
        Object expcCity = model.getValue("expccity");
        // Basedata fields are stored as their id only when set; an empty value leaves the key out,
        // so it reads back as null at save time.
        if (!HRObjectUtils.isEmpty(expcCity)) {
            jobIntentionInfoJson.put("expccity", ((DynamicObject) expcCity).get("id"));
        }
        Object expcFunction = model.getValue("expcfunction");
        if (!HRObjectUtils.isEmpty(expcFunction)) {
            jobIntentionInfoJson.put("expcfunction", ((DynamicObject) expcFunction).get("id"));
        }
        jobIntentionInfoJson.put("iscompemp", model.getValue("iscompemp"));
        jobIntentionInfoJson.put("accplacechange", model.getValue("accplacechange"));
        this.getView().getPageCache().put("jobintentioninfo_data_cache", jobIntentionInfoJson.toJSONString());
    }

    private void cacheSelfDescInfo() {
        IDataModel model = this.getModel();
        // Only the self-evaluation text is stored, under selfdesc_data_cache.
        JSONObject conInfoJson = new JSONObject();
        conInfoJson.put("selfevaluation", model.getValue("selfevaluation"));
        this.getView().getPageCache().put("selfdesc_data_cache", conInfoJson.toJSONString());
    }

    /**
     * showDataChangeForm reports whether it opened a confirmation; when it did not, the section
     * closes at once and its snapshot is dropped, and when it did, confirmCallBack finishes with
     * the panel key as callback id.
     */
    private void checkInfoChange(String key) {
        String entityName = this.getView().getEntityId();
        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(key, this);
        if (!RsmHelper.showDataChangeForm(this.getView(), null, confirmCallBackListener)) {
            if (key.equals("panel_per")) {
                setPerInfoDisEdit();
                this.getPageCache().remove("preinfo_data_cache");
            } else if (key.equals("panel_contact")) {
                setConInfoDisEdit();
                this.getPageCache().remove("coninfo_data_cache");
            } else if (key.equals("panel_jobintention")) {
                setJobIntentionDisEdit();
                this.getPageCache().remove("jobintentioninfo_data_cache");
            } else {
                setSelfDescDisEdit();
                this.getPageCache().remove("selfdesc_data_cache");
            }
            // The entry keyed by this form's entity id is cleared as well, as the save methods
            // also do.
            this.getPageCache().remove(entityName);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String entityName = this.getView().getEntityId();
        // Only a Yes answer acts; any other answer leaves the section editable with its snapshot
        // still cached.
        if (messageBoxClosedEvent.getResult().getValue() == MessageBoxResult.Yes.getValue()) {
            handleConfirmCallBack(messageBoxClosedEvent, entityName);
            this.getPageCache().remove(entityName);
        }
    }

    private void handleConfirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent, String entityName) {
        String callBackId = messageBoxClosedEvent.getCallBackId();
        switch (callBackId) {
            case "panel_per":
                // Each panel case resets its section through RsmService before locking it again.
                RsmService.resetPreInfo(this.getView());
                setPerInfoDisEdit();
                break;
            case "panel_contact":
                RsmService.resetConInfo(this.getView());
                setConInfoDisEdit();
                break;
            case "panel_jobintention":
                RsmService.resetJobIntention(this.getView());
                setJobIntentionDisEdit();
                break;
            case "panel_selfdesc":
                RsmService.resetSelfDesc(this.getView());
                setSelfDescDisEdit();
                break;
            // "tsirm_srrsm" is the callback id set by beforeClosed, so Yes here confirms closing
            // the form.
            case "tsirm_srrsm":
                this.getPageCache().remove(entityName);
                this.getView().close();
                break;
            default:
                break;
        }
    }


    /**
     * Validation runs first; on failure the section stays editable and nothing is written. Unlike
     * the other sections, a valid save always updates the stored resume without comparing against
     * the snapshot.
     */
    private void savePreInfo() {
        if (validPreInfoData()) {
            setPerInfoDisEdit();
            IFormView formView = this.getView();
            String dataSource = (String) formView.getFormShowParameter().getCustomParam("dataSource"); // 当前数据来源
            if (!"1".equals(dataSource)) {
                // 取数据更新简历字段
                DynamicObject dataEntity = this.getModel().getDataEntity();
                executeUpdateRsm(dataEntity);
                RsmService.refreshAppFileHeader(dataEntity, formView.getParentView(), this.getView());
            } else if ("1".equals(dataSource)) {
                // Parameter-sourced resumes only rebuild the basic preview from the model.
                PreRsmService.refreshPreViewOfBasic(this.getView(), this.getModel());
            }
            IPageCache pageCache = this.getPageCache();
            pageCache.remove("preinfo_data_cache");
            pageCache.remove(formView.getEntityId());
            showSaveSuccessTips();
            // The success notice is queued on the parent view, so the parent's pending actions are
            // sent to the client.
            formView.sendFormAction(this.getView().getParentView());
        }
    }

    /**
     * Job intention is saved without validation; the section locks first, and the stored resume is
     * updated only when a snapshot exists and at least one of its four values differs.
     */
    private void saveJobIntentionInfo() {
        IFormView formView = this.getView();
        String dataSource = (String) formView.getFormShowParameter().getCustomParam("dataSource"); // 当前数据来源
        setJobIntentionDisEdit();
        IPageCache pageCache = formView.getPageCache();
        if (!"1".equals(dataSource)) {
            String cacheJobIntentionInfoStr = pageCache.get("jobintentioninfo_data_cache");
            if (HRStringUtils.isNotEmpty(cacheJobIntentionInfoStr)) {
                JSONObject conInfoJson = JSON.parseObject(cacheJobIntentionInfoStr);
                String cacheExpcCity = conInfoJson.getString("expccity");
                String cacheExpcFunction = conInfoJson.getString("expcfunction");
                String cacheIsCompEmp = conInfoJson.getString("iscompemp");
                String cacheAccPlaceChange = conInfoJson.getString("accplacechange");

                // 取数据更新简历字段
                DynamicObject dataEntity = this.getModel().getDataEntity();
                String expcCity = dataEntity.getString("expccity");
                String expcFunction = dataEntity.getString("expcfunction");
                String isCompEmp = dataEntity.getString("iscompemp");
                String accPlaceChange = dataEntity.getString("accplacechange");
                // Objects.equals treats two nulls as equal; for example, if only accplacechange
                // differs between the snapshot and the entity, the update runs, and if all four
                // match, nothing is written but the success notice still shows.
                if (!Objects.equals(cacheExpcCity, expcCity) || !Objects.equals(cacheExpcFunction, expcFunction)
                        || !Objects.equals(cacheIsCompEmp, isCompEmp) || !Objects.equals(cacheAccPlaceChange, accPlaceChange)) {
                    executeUpdateRsm(dataEntity);
                    RsmService.refreshAppFileHeader(dataEntity, formView.getParentView(), this.getView());
                }
            }
        }
        // The snapshot is cleared and the notice shown on every path, including the
        // parameter-sourced one.
        pageCache.remove("jobintentioninfo_data_cache");
        pageCache.remove(formView.getEntityId());
        showSaveSuccessTips();
        formView.sendFormAction(this.getView().getParentView());
    }

    private boolean validPreInfoData() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        IFormView view = this.getView();
        // The administrative-division check runs only when the required-field check returns no
        // message, so at most one message is shown.
        String tips = RsmCommonHelper.checkMustInput(dataEntity, view);
        if (HRStringUtils.isEmpty(tips)) {
            tips = RsmCommonHelper.checkAdminDivision(dataEntity, view);
        }
        if (HRStringUtils.isNotEmpty(tips)) {
            // The message appears on the parent view, which is pushed to the client right away.
            this.getView().getParentView().showTipNotification(tips);
            this.getView().sendFormAction(this.getView().getParentView());
            return false;
        }
        return true;
    }

    public boolean validConInfoData() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        IFormView view = this.getView();
        // Format checks run through validPhoneEmail only after checkPhoneEmail returns an empty
        // message.
        String tips = RsmCommonHelper.checkPhoneEmail(dataEntity, view, "phone", "email");
        if (HRStringUtils.isEmpty(tips)) {
            tips = RsmCommonHelper.validPhoneEmail(dataEntity, view);
        }
        if (HRStringUtils.isNotEmpty(tips)) {
            this.getView().getParentView().showTipNotification(tips);
            this.getView().sendFormAction(this.getView().getParentView());
            return false;
        }
        return true;
    }

    private void saveConInfo() {
        if (!validConInfoData()) {
            return;
        }
        setConInfoDisEdit();
        IFormView formView = this.getView();
        IPageCache pageCache = formView.getPageCache();
        String dataSource = (String) formView.getFormShowParameter().getCustomParam("dataSource"); // 当前数据来源
        if (!"1".equals(dataSource)) {
            String cacheConInfoStr = pageCache.get("coninfo_data_cache");
            if (HRStringUtils.isNotEmpty(cacheConInfoStr)) {
                JSONObject conInfoJson = JSON.parseObject(cacheConInfoStr);
                String cachePhone = conInfoJson.getString("phone");
                String cacheEmail = conInfoJson.getString("email");

                // 取数据更新简历字段
                DynamicObject dataEntity = this.getModel().getDataEntity();
                String phone = dataEntity.getString("phone");
                String email = dataEntity.getString("email");
                // For example, if only the phone changed, the resume is updated and both phone and
                // email are copied onto the parent's model so its display matches.
                if (!Objects.equals(cachePhone, phone) || !Objects.equals(cacheEmail, email)) {
                    executeUpdateRsm(dataEntity);
                    // 刷新页面
                    IFormView parentView = formView.getParentView();
                    RsmService.refreshAppFileHeader(dataEntity, formView.getParentView(), this.getView());
                    parentView.getModel().setValue("phone", phone);
                    parentView.getModel().setValue("email", email);
                }
            }
        }
        pageCache.remove("coninfo_data_cache");
        pageCache.remove(formView.getEntityId());
        showSaveSuccessTips();
        formView.sendFormAction(this.getView().getParentView());
    }

    /**
     * Same pattern as the job-intention save: no validation, and a write only when the
     * self-evaluation text differs from its snapshot.
     */
    private void saveSelfDesc() {
        setSelfDescDisEdit();
        IFormView formView = this.getView();
        IPageCache pageCache = formView.getPageCache();
        String dataSource = (String) formView.getFormShowParameter().getCustomParam("dataSource"); // 当前数据来源
        if (!"1".equals(dataSource)) {
            String cacheSelfDesc = pageCache.get("selfdesc_data_cache");
            if (HRStringUtils.isNotEmpty(cacheSelfDesc)) {
                JSONObject conInfoJson = JSON.parseObject(cacheSelfDesc);
                String selfDescCache = conInfoJson.getString("selfevaluation");

                // 取数据更新简历字段
                DynamicObject dataEntity = this.getModel().getDataEntity();
                String selfDesc = dataEntity.getString("selfevaluation");
                if (!Objects.equals(selfDescCache, selfDesc)) {
                    executeUpdateRsm(dataEntity);
                    RsmService.refreshAppFileHeader(dataEntity, formView.getParentView(), this.getView());
                }
            }
        }
        pageCache.remove("selfdesc_data_cache");
        pageCache.remove(formView.getEntityId());
        showSaveSuccessTips();
        this.getView().sendFormAction(this.getView().getParentView());
    }

    private void showSaveSuccessTips() {
        // Shown on the parent view; each save method then pushes the parent's actions to the
        // client.
        this.getView().getParentView().showSuccessNotification(SrRsmKDString.saveSuccess());
    }

    @Override
    public void beforeClosed(BeforeClosedEvent beforeClosedEvent) {
        // The framework's own change check is switched off; only add mode, flagged "1" in
        // beforeBindData, asks through showDataChangeForm.
        beforeClosedEvent.setCheckDataChange(false);
        if ("1".equals(getPageCache().get("key_checkchange_cache"))) {
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("tsirm_srrsm", this);
            // Closing is cancelled when the confirmation was shown; a Yes then reaches
            // handleConfirmCallBack, which closes the view.
            beforeClosedEvent.setCancel(RsmHelper.showDataChangeForm(this.getView(), null, confirmCallBackListener));
        }
    }

    /**
     * Callers pass the model's data entity. dataIsChanged compares it with the cached snapshot
     * before updateRsmInfo runs, and a new snapshot is stored after it, so the next comparison
     * starts from this saved state.
     */
    private void executeUpdateRsm(DynamicObject dataEntity) {
        AppResumeBo resumeBo = RsmCommonHelper.getUpdateResumeBo(dataEntity, null, null);
        //判断是否有数据变化，只有数据变化时才存在差异化逻辑
        boolean isDiffUpdateStdRsm = RsmCommonHelper.dataIsChanged(this.getPageCache(), dataEntity);
        RsmCommonHelper.updateRsmInfo(dataEntity, resumeBo, Boolean.TRUE, isDiffUpdateStdRsm, this.getPageCache());
        DynamicObject rsmEntity = this.getModel().getDataEntity();
        ResumeUtilsHelper.serialize(this.getPageCache(), RsmCommonHelper.getCacheEntityKey(rsmEntity), rsmEntity);
    }

}
