/*
 * Backs a talent-pool list of standard resumes: it opens resume details and related lists from row
 * and hyperlink clicks, and handles the store-to-pool, remove-from-pool and recommend-to-position
 * actions. A toolbar operation is mapped to an internal key in beforeDoOperation and checked by
 * handleOpButton and judgeIsEjectTips, which then open a modal picker through selectTalentPool or
 * selectPositions. Those pickers write the selected candidate ids to the page cache under
 * CANDIDATEIDSWITHRIGHTS. closedCallBack then sends the picked pools or positions to
 * operateReserveRecord or recommend2Position, which read those ids back. So a picker must always
 * be opened by this class before its confirmation can do anything. checkDataChanged compares a
 * pool-to-resume map cached under "currentNodeId" with fresh reserve records, so a stale list is
 * rejected both before and after the picker.
 */
package kd.tsc.tsirm.formplugin.web.talentpool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.ksql.util.StringUtil;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.cert.CertService;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.StdRsmCommonService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.oprecord.TalentPoolOperateRecordService;
import kd.tsc.tsirm.business.domain.talentpool.entity.TalentPoolFallMessage;
import kd.tsc.tsirm.business.domain.talentpool.helper.TalentPoolFunHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.CheckPermissionHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentListDaoHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentListFunService;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentListServiceHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtHelper;
import kd.tsc.tsirm.business.license.TSIRMCertCommonHelper;
import kd.tsc.tsirm.common.constants.talentpool.TSTPMTalentPoolConstants;
import kd.tsc.tsrbd.business.domain.common.service.HRUserService;
import kd.tsc.tsrbd.common.kdstring.TSCBaseKDString;
import kd.tsc.tsrbs.common.utils.GenerateFormShowParamUtils;

/**
 *
 * 简历库plugin
 * 用于操作按钮返回
 *
 */
public class TalentPoolListBtnPlugin extends TalentPoolListPlugin {

    private static final Log logger = LogFactory.getLog(TalentPoolListBtnPlugin.class);

    /**
     * Suffix appended to a base action id ("savetalent", "removetalent", "selectposition") to form
     * the separate callback ids that closedCallBack answers by reopening a picker rather than
     * applying a result.
     */
    private static final String NOTBTNKEY = "<>";
    /**
     * Display names in the popup captions are cut to this many characters, so a 45-character name
     * keeps its first 40.
     */
    private static final int FULLNAMEMAXLENGTG = 40;
    /**
     * Page-cache key for the candidate ids a picker acts on, stored as a comma-separated string
     * without brackets.
     */
    private static final String CANDIDATEIDSWITHRIGHTS = "candidateidswithrights";

    /**
     * Upper bound checked by judgeIsSelectNumCandidate; its tip text spells the same limit out
     * literally.
     */
    private static final Integer MAX_SELECT_QUA = 3000;
    /**
     * Upper bound checked by judgeSelectNumShareCandidate; unlike the 3000 limit, this value is
     * formatted into the tip text.
     */
    private static final Integer MAX_SELECT_SHARE = 100;

    @Override
    public void registerListener(EventObject evt) {
        // Registers this plugin for Enter presses on the "searchap" search control, so the class
        // or its parent must supply the enter handler.
        Search searchListener = this.getControl("searchap");
        searchListener.addEnterListener(this);
    }


    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        // The current selected row's primary key is cast straight to long, so the list's key must
        // be a Long.
        BillList billList = (BillList) getView().getControl("billlistap");
        long candidateId = (long) (billList.getCurrentSelectedRowInfo().getPrimaryKeyValue());
        openStdRsmDetails(candidateId);
    }


    @Override  // 点击单元格内超链接时触发的事件
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // The platform's default hyperlink handling is cancelled, and the clicked field alone
        // decides which dialog opens.
        args.setCancel(true);
        IListView listView = (IListView) this.getView();
        // The candidate id comes from the focused row rather than from the click arguments, so the
        // focus must already be on the clicked row.
        String candidateId = listView.getFocusRowPkId().toString();
        Long candidateIdInt = Long.valueOf(Long.parseLong(candidateId));
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        switch (fieldName) {

            case "positionnum":
                showApplyPositionList(candidateId);
                break;
            case "fullname":
                //直接打开简历详情页面
                long resumeId = Long.parseLong(candidateId);
                openStdRsmDetails(resumeId);
                break;
            case "talentpoolnum":
                showTalentPoolList(candidateId);
                break;
            default:
                break;

        }
    }

    // 查看标准简历详情
    private void openStdRsmDetails(long candidateId) {
        // The "OTHERS" page-cache value is passed as a status filter. An empty result means the
        // resume is no longer valid, and the user is told to refresh. A valid resume opens only if
        // the user may view it, and its close callback id "fullname" makes closedCallBack refresh
        // the tree.
        String status = getView().getPageCache().get("OTHERS");
        // 有效和有权限，才能跳转到标准简历详情页面
        DynamicObject[] stdRsmStatusData = TalentListDaoHelper.getInstance().getStdRsmStatusData(candidateId, status);
        if (stdRsmStatusData != null && stdRsmStatusData.length > 0) {
            // 检测是否有查看权限
            if (CheckPermissionHelper.getInstance().isCurTalentAuth(candidateId)) {
                CloseCallBack closeCallBackSend = new CloseCallBack(this, "fullname");
                TalentListServiceHelper.getInstance().formShowCandidate(candidateId, getView(), closeCallBackSend);
            } else {
                getView().showErrorNotification(ResManager.loadKDString("您没有该候选人的查看权限。", "TalentPoolListBtnPlugin_0", "tsc-tsirm-formplugin", new Object[0]));
            }
        } else {
            showRefreshPageTips();
        }
    }

    private void openSusPhotoDetails(String candidateId) {
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if ("tblrefresh".equals(itemKey)) {
            // Refreshes only the currently selected tree node; a null current node would fail
            // here.
            Object currentNodeId = getTreeModel().getCurrentNodeId();
            getTreeListView().refreshTreeNode(currentNodeId.toString());
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        IListView listView = (IListView) this.getView();
        // Collects the primary keys of all selected rows, in selection order, before the operation
        // key is examined.
        ListSelectedRowCollection listSelectedRows = listView.getSelectedRows();
        List<Long> candidateIds = new ArrayList<>(listSelectedRows.size());
        for (ListSelectedRow listSelectedRow : listSelectedRows) {
            Long candidateId = (Long) listSelectedRow.getPrimaryKeyValue();
            candidateIds.add(candidateId);
        }
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Maps the three toolbar operation keys onto the internal keys used by handleOpButton and
        // the picker callbacks. Any other key, such as "tblrefresh" or "tblclose", passes through
        // unchanged.
        switch (operateKey) {
            case ("storetotalentpool"):
                operateKey = ("savetalent");
                break;
            case "removefromtalentpool":
                operateKey = ("removetalent");
                break;
            case "recommendtoposition":
                operateKey = ("selectposition");
                break;
            default:
                break;
        }

        handleOpButton(operateKey, candidateIds);
    }

    private void handleOpButton(String key, List<Long> candidateIds) {

        // The view-permission check runs here only for a single selection. For several candidates,
        // permissions are checked in bulk later, by isChangeWithDataPermisson, when a pool picker
        // is confirmed.
        if (candidateIds.size() == 1) {
            boolean hasStdRsmViewPermission = StdRsmCommonService.getInstance().queryStdRsmViewPermission(candidateIds.get(0));
            if (!hasStdRsmViewPermission) {
                getView().showErrorNotification(ResManager.loadKDString("您没有该候选人的查看权限。", "TalentPoolListBtnPlugin_0", "tsc-tsirm-formplugin", new Object[0]));
                return;
            }
        }
        switch (key) {
            // 储备到人才库
            case ("savetalent"):
                // Each of the three actions first rejects an empty selection with a tip, then
                // continues in judgeIsEjectTips with the internal key repeated as the button id.
                if (judgeIsSelectCandidate(candidateIds)) {
                    break;
                }
                judgeIsEjectTips(key, candidateIds, "savetalent");
                break;
            // 从人才库移除
            case ("removetalent"):
                if (judgeIsSelectCandidate(candidateIds)) {
                    break;
                }
                judgeIsEjectTips(key, candidateIds, "removetalent");
                break;
            // 推荐到招聘职位
            case ("selectposition"):
                if (judgeIsSelectCandidate(candidateIds)) {
                    break;
                }
                judgeIsEjectTips(key, candidateIds, "selectposition");
                break;
            // 刷新按钮
            case ("tblrefresh"):
                // Refresh first tells each open child page to refresh, then reloads the current
                // tree node.
                refreshChildViews();
                // 刷新左侧树
                getTreeListView().refreshTreeNode(getTreeModel().getCurrentNodeId().toString());
                break;
            // 关闭按钮
            case ("tblclose"):
                this.getView().close();
                break;
            default:
                break;
        }

    }

    private boolean judgeIsSelectCandidate(List<Long> candidateIds) {
        // Returns true, after showing a tip, when nothing is selected; true means the caller must
        // stop.
        if (candidateIds.size() < 1) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "TALENTLIST_9", "tsc-tsirm-formplugin", new Object[0]));
            return true;
        }
        return false;
    }

    private boolean judgeIsSelectNumCandidate(List<Long> candidateIds) {
        // Returns true and shows a tip when the selection is empty or holds more than
        // MAX_SELECT_QUA ids; 3000 ids pass and 3001 are rejected.
        if (candidateIds.size() < 1) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "TALENTLIST_9", "tsc-tsirm-formplugin", new Object[0]));
            return true;
        }
        if (candidateIds.size() > MAX_SELECT_QUA) {
            this.getView().showTipNotification(ResManager.loadKDString("最多可选择3000条数据执行。", "TALENTLIST_21", "tsc-tsirm-formplugin", new Object[0]));
            return true;
        }
        return false;
    }

    /**
     * 候选人数量超过阈值，快捷查询弹框提示
     *
     * @param candidateIds 候选人id
     * @return boolean
     */
    private boolean judgeSelectNumShareCandidate(List<Long> candidateIds) {
        // The same stop-on-true contract as above, with the 100-row share limit; String.format
        // with Locale.ROOT puts 100 in place of %s in the message.
        if (candidateIds.size() < 1) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "TALENTLIST_9", "tsc-tsirm-formplugin", new Object[0]));
            return true;
        }
        if (candidateIds.size() > MAX_SELECT_SHARE) {
            this.getView().showTipNotification(String.format(Locale.ROOT, ResManager.loadKDString("最多可选择%s条数据执行。", "TALENTLIST_24", "tsc-tsirm-formplugin", new Object[0]), MAX_SELECT_SHARE));
            return true;
        }
        return false;
    }

    // 判断黑名单和职位设置页面弹出弹框
    private void judgeIsEjectTips(String key, List<Long> candidateIds, String btnNum) {

        // pageNumber and btnName are only computed in the first switch; nothing later in this
        // method reads them.
        String pageNumber = null;
        String btnName = null;
        switch (btnNum) {
            case "savetalent":
                pageNumber = "tsirm_stdrsm";
                btnName = ResManager.loadKDString("储备到人才库", "TALENTLIST_12", "tsc-tsirm-formplugin", new Object[0]);
                break;
            case "removetalent":
                pageNumber = "tsirm_stdrsm";
                btnName = ResManager.loadKDString("移除人才库", "TALENTLIST_13", "tsc-tsirm-formplugin", new Object[0]);
                break;
            case "selectposition":
                btnName = ResManager.loadKDString("推荐到职位", "TALENTLIST_14", "tsc-tsirm-formplugin", new Object[0]);
                break;
            default:
                break;
        }
        // 缓存当前选中行
        getView().getPageCache().put("key", key);
        String cacheString = SerializationUtils.serializeToBase64(candidateIds);
        getView().getPageCache().put("cacheString", cacheString);

        // If the blacklist-permission check reports true, the whole action stops with the refresh
        // tip.
        if (CheckPermissionHelper.getInstance().checkDelBlackPermission(candidateIds)) {
            showRefreshPageTips();
            return;
        }

        switch (btnNum) {
            case "savetalent":
            case "removetalent":
                // 判断人才库储备数据是否发生变化
                if (checkDataChanged(candidateIds)) {
                    return;
                }
                // 判断能否操作--若能操作，打开人才库界面
                selectTalentPool(key, candidateIds);
                break;
            case "selectposition":
                // 判断人才库储备数据是否发生变化
                if (checkDataChanged(candidateIds)) {
                    return;
                }
                // Recommending to a position also needs a license check before the position picker
                // opens; verifyCert shows its own error and returns false to stop.
                if (!verifyCert(candidateIds)) {
                    return;
                }
                selectPositions(candidateIds);
                break;
            default:
                break;
        }

    }


    	
	private boolean verifyCert(List<Long> candidateIds) {
		// A single candidate is checked through CertService by id. Several candidates are first
		// mapped to person ids, whose keys become a list converted by HRUserService and checked in
		// one call. Only an infoType equal to FORBIDDEN in the returned "DATA" map blocks the
		// action; any other type lets it continue.
		boolean result = true;
		if (candidateIds.size() == 1) {
			return CertService.getInstance().verifyCertByPid(candidateIds.get(0), getView());
		}
		Map<Long, DynamicObject> personIdStdRsmMaq = StdRsmCommonService.getInstance()
				.getPersonIdByStdRsmIds(candidateIds);
		logger.info("TalentPoolListBtnPlugin.verifyCert.personIdStdRsmMaq->{}", personIdStdRsmMaq);
		List<Long> personIdListAll = new ArrayList<>(personIdStdRsmMaq.size());
		personIdListAll.addAll(personIdStdRsmMaq.keySet());
		Map<String, Object> verifyCertMap = TSIRMCertCommonHelper.verifyCertByPid(
				"2+TXFE9NU13A",
				"tsirm_stdrsm", HRUserService.getPersonPid(personIdListAll));
		logger.info("TalentPoolListBtnPlugin.verifyCert.verifyCertMap->{}", verifyCertMap);

		Map<String, String> data = (Map<String, String>) verifyCertMap.get("DATA");
		String infoType = data.get("infoType");
		// 证书出现异常
		if (HRCertPromptInfoTypeEnum.FORBIDDEN.getName().equals(infoType)) {
			result = false;
			getView().showErrorNotification(ResManager.loadKDString(
					"许可占用数量已超过购买数量上限，系统功能限制使用，请联系系统管理员补充许可购买数量。",
					"CandidateDetailPagePlugin_18", "tsc-tsirm-formplugin", new Object[0]));   
		}
		return result;
	}
    
    private void getPageJurisData(List<Long> candidateIds, List<Long> listWithoutDuplicates) {
        // Reads two Base64-serialized id lists from the page cache into the caller's lists,
        // "cacheString" into candidateIds and "cacheEffString" into listWithoutDuplicates. Either
        // key must hold a serialized collection of Long for the casts to succeed.
        String cacheString = getView().getPageCache().get("cacheString");
        String cacheEffString = getView().getPageCache().get("cacheEffString");
        candidateIds.addAll((Collection<? extends Long>) SerializationUtils.deSerializeFromBase64(cacheString));
        listWithoutDuplicates.addAll((Collection<? extends Long>) SerializationUtils.deSerializeFromBase64(cacheEffString));
    }

    // 打开人才库界面
    private void selectTalentPool(String key, List<Long> listWithoutDuplicates) {
        // List.toString gives "[101, 102]", and removing the brackets caches "101, 102". This
        // happens before any merged ids are appended below, so the confirmation acts only on the
        // ids passed in.
        getPageCache().put(CANDIDATEIDSWITHRIGHTS, listWithoutDuplicates.toString().replaceAll("\\[|\\]", ""));
        ListShowParameter listShowParameter = new ListShowParameter();
        ListShowParameter lsp = (ListShowParameter) getView().getFormShowParameter();
        String formId = lsp.getBillFormId();
        // An on-job resume list gets the on-job pool management bill; every other list form gets
        // the dismissed-staff one. The same id is also passed as a "formId" custom parameter.
        if ("tsirm_stdrsm_onjob".equals(formId)) {
            listShowParameter.setBillFormId("tsirm_talentpoolmgt_onjob");
            listShowParameter.setCustomParam("formId", "tsirm_talentpoolmgt_onjob");
        } else {
            listShowParameter.setBillFormId("tsirm_talentpoolmgt_dimi");
            listShowParameter.setCustomParam("formId", "tsirm_talentpoolmgt_dimi");
        }
        // 设置弹窗大小
        StyleCss css = new StyleCss();
        css.setWidth("960px");
        css.setHeight("580px");
        listShowParameter.getOpenStyle().setInlineStyleCss(css);
        listShowParameter.setShowTitle(false);
        listShowParameter.setLookUp(true);
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        listShowParameter.setCustomParam("pageNumber", "tsirm_stdrsm");
        // The store picker shows the full pool tree. Any other key opens the removal picker, which
        // uses a different form and bill and is restricted below to pools that hold the
        // candidates.
        if (HRStringUtils.equals(key, "savetalent")) {
            listShowParameter.setFormId("tsirm_talenttreelistf7");
            listShowParameter.setCustomParam("permissionItem", "1Y+/5TTR4HPX");

            listShowParameter.setCaption(ResManager.loadKDString("储备到人才库", "TALENTLIST_12", "tsc-tsirm-formplugin", new Object[0]));
            listShowParameter.setCloseCallBack(new CloseCallBack(this, "savetalent"));
        } else {
            listShowParameter.setFormId("tsirm_talenttreef7_remove");
            listShowParameter.setBillFormId("tsirm_talentpoolmg_f7");
            listShowParameter.setCustomParam("containLower", "0");
            listShowParameter.setCustomParam("permissionItem", "2/57Q834RUB4");
            listShowParameter.setCaption(ResManager.loadKDString("移除人才库", "TALENTLIST_13", "tsc-tsirm-formplugin", new Object[0]));
            // Ids from getMergeStdIds are appended to the caller's list, so pools reached through
            // those ids are also offered for removal.
            List<Long> repeatIds = StandardResumeDataHelper.getMergeStdIds(listWithoutDuplicates);
            listWithoutDuplicates.addAll(repeatIds);
            Set<Long> talentPoolIds = TalentPoolFunHelper.queryTalentPoolIds(listWithoutDuplicates);
            // The picker shows only pools found for those ids; if the set is empty, the "in"
            // filter matches no pools.
            QFilter qFilter = new QFilter("id", "in", talentPoolIds);
            listShowParameter.getListFilterParameter().setFilter(qFilter);
            listShowParameter.setCloseCallBack(new CloseCallBack(this, "removetalent"));
        }
        listShowParameter.setHasRight(Boolean.TRUE);
        getView().showForm(listShowParameter);
    }

    // 打开职位设置界面
    private void selectPositions(List<Long> listWithoutDuplicates) {
        // Caches the candidate ids exactly as selectTalentPool does, so recommend2Position can
        // read them back when the picker is confirmed.
        getPageCache().put(CANDIDATEIDSWITHRIGHTS, listWithoutDuplicates.toString().replaceAll("\\[|\\]", ""));
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId("tsirm_position_f7view");
        listShowParameter.setFormId("tsirm_positionlistf7");
        // 设置弹窗大小
        StyleCss css = new StyleCss();
        css.setWidth("960px");
        css.setHeight("580px");
        listShowParameter.getOpenStyle().setInlineStyleCss(css);
        listShowParameter.setShowTitle(false);
        listShowParameter.setLookUp(true);
        // 按职位状态过滤
        List<QFilter> qFilterList = new ArrayList<>(1);
        // The position picker lists only positions whose status is "A" or "C".
        QFilter statusFilter = new QFilter("positionstatus", "in", new String[]{"A", "C"});
        qFilterList.add(statusFilter);
        listShowParameter.getListFilterParameter().setQFilters(qFilterList);
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        listShowParameter.setCloseCallBack(new CloseCallBack(this, "selectposition"));
        getView().showForm(listShowParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // The parent handler runs first. The first switch refreshes the tree after the invite
        // dialogs or the resume detail close, even when nothing is returned. Every other branch
        // needs non-empty return data, so closing a picker without a choice does nothing more.
        super.closedCallBack(closedCallBackEvent);
        Object returnData = closedCallBackEvent.getReturnData();
        String key = getView().getPageCache().get("key");
        String actionId = closedCallBackEvent.getActionId();

        switch (actionId) {
            case "btn_invite":
            case "btn_invitedelivery":
            case "fullname":
                getTreeListView().refreshTreeNode(getTreeModel().getCurrentNodeId().toString());
                break;
            default:
                break;
        }

        List<Long> candidateIds = new ArrayList<>();
        List<Long> listWithoutDuplicates = new ArrayList<>();
        if (HRObjectUtils.isEmpty(returnData)) {
            return;
        }
        switch (actionId) {
            case "savetalent":
            case "removetalent":
                // Both pool pickers return selected pool rows, and operateReserveRecord applies
                // them to the cached candidates before the tree is reloaded.
                operateReserveRecord(actionId, returnData);
                // 刷新左侧树
                getTreeListView().refreshTreeNode(getTreeModel().getCurrentNodeId().toString());
                break;
            case "selectposition":
                recommend2Position(returnData);
                // 刷新左侧树
                getTreeListView().refreshTreeNode(getTreeModel().getCurrentNodeId().toString());
                break;
            case "savetalent" + NOTBTNKEY:
                // These callback ids restore the selection from the page cache and reopen the
                // matching picker with the "key" cached by judgeIsEjectTips. candidateIds is
                // filled but only listWithoutDuplicates is used.
                getPageJurisData(candidateIds, listWithoutDuplicates);
                selectTalentPool(key, listWithoutDuplicates);
                break;
            case "removetalent" + NOTBTNKEY:
                getPageJurisData(candidateIds, listWithoutDuplicates);
                selectTalentPool(key, listWithoutDuplicates);
                break;
            case "selectposition" + NOTBTNKEY:
                getPageJurisData(candidateIds, listWithoutDuplicates);
                selectPositions(listWithoutDuplicates);
                break;
            default:
                break;
        }
    }

    private void refreshChildViews() {
        // The "childpages" cache entry is a JSON map whose values are page ids. Each page still
        // open gets a "refresh" operation, and sendFormAction pushes that change to the client;
        // closed pages return null and are skipped.
        String childPageStr = this.getView().getPageCache().get("childpages");
        if (HRStringUtils.isNotEmpty(childPageStr)) {
            Map<String, String> childPages = (Map<String, String>) SerializationUtils.fromJsonString(childPageStr, Map.class);
            for (String childPageId : childPages.values()) {
                IFormView view = this.getView().getView(childPageId);
                if (view != null) {
                    view.invokeOperation("refresh");
                    getView().sendFormAction(view);
                }
            }
        }
    }

    // 储备到人才库&从人才库移除
    private void operateReserveRecord(String actionId, Object returnData) {

        // allocatedTPId is the catch-all pool that holds candidates stored in no other pool. It
        // stays 0 when the list is neither the on-job nor the dismissed form.
        ListShowParameter listShowParameter = (ListShowParameter) getView().getFormShowParameter();
        String billFormId = listShowParameter.getBillFormId();
        Long allocatedTPId = 0L;
        if ("tsirm_stdrsm_onjob".equals(billFormId)) {
            allocatedTPId = TSTPMTalentPoolConstants.ON_JOB_TP_ALLOCATED;
        } else if ("tsirm_stdrsm_dimi".equals(billFormId)) {
            allocatedTPId = TSTPMTalentPoolConstants.DIMI_TP_ALLOCATED;
        }
        String candidateIdsWithRightsStr = getPageCache().get(CANDIDATEIDSWITHRIGHTS);
        // Without cached candidate ids, from a picker this class opened, the confirmation is
        // ignored.
        if (HRStringUtils.isEmpty(candidateIdsWithRightsStr)) {
            return;
        }
        List<Long> candidateIds = TalentListFunService.stringToLongList(candidateIdsWithRightsStr);
        ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection) returnData;
        List<Long> talentPoolIds = new ArrayList<>(listSelectedRows.size());
        for (ListSelectedRow listSelectedRow : listSelectedRows) {
            Long talentPoolId = (Long) listSelectedRow.getPrimaryKeyValue();
            talentPoolIds.add(talentPoolId);
        }
        // 某一候选人有N个人才库，总共需要操作的人才库数量
        int totalCount = talentPoolIds.size() * candidateIds.size();
        //人才库列表数据权限校验
        boolean changeWithDataPermisson = isChangeWithDataPermisson(candidateIds);
        if (changeWithDataPermisson) {
            getView().showErrorNotification(ResManager.loadKDString("人才库列表数据权限发生变化，请刷新后重试。", "TALENTLIST_23", "tsc-tsirm-formplugin", new Object[0]));
            return;
        }
        // Only storing rechecks the cached pool map after the picker; removal goes ahead without
        // it.
        if ("savetalent".equals(actionId)) {
            // 判断人才库储备数据是否发生变化
            if (checkDataChanged(candidateIds)) {
                return;
            }
        }
        // 储备到人才库从人才库移除都需要校验是否被删除
        List<Long> notExistsIds = TalentPoolMgtHelper.getInstance().getNotExistsIds(talentPoolIds);
        // Stops only when every chosen pool is gone. If some remain, the missing ones are passed
        // on and reported in the detailed message.
        if (notExistsIds.size() == talentPoolIds.size()) {
            getView().showErrorNotification(ResManager.loadKDString("所选人才库已被删除，请联系管理员。", "TALENTLIST_22", "tsc-tsirm-formplugin", new Object[0]));
            return;
        }
        switch (actionId) {
            // 储备到人才库F7界面上的确认
            case "savetalent":
                // An empty result means there is nothing new to save, and the method returns
                // before saving, notifying, updating or logging anything.
                DynamicObject[] addReserveDtArrays = TalentListFunService.saveReserveRecord(talentPoolIds, candidateIds);
                // 没有待处理的数据
                if (HRArrayUtils.isEmpty(addReserveDtArrays)) {
                    return;
                }
                ListShowParameter lsp = (ListShowParameter) getView().getFormShowParameter();
                String formId = lsp.getBillFormId();
                OperateOption operateOption = OperateOption.create();
                // The list's bill form id travels to the save operation as the "formId" option
                // variable.
                operateOption.setVariableValue("formId", formId);
                OperationResult addOperationResult = SaveServiceHelper.saveOperate("save", "tsirm_reservere", addReserveDtArrays, operateOption);
                // 更新简历版本的人才库
                StandardResumeDataHelper.updateStdRsmTalentPool(candidateIds);
                int errorCount = addOperationResult.getValidateResult().errorSize();
                if (totalCount > 1) {
                    // totalCount > 1  有可能成功，有可能是错误的
                    if (errorCount <= 0 && notExistsIds.size() <= 0) {
                        TalentListFunService.showPageNotification(this.getView(), true, "savetalent");
                    } else {
                        // 错误信息的生成
                        showReserveRecordMessage(addReserveDtArrays, addOperationResult, talentPoolIds, notExistsIds, candidateIds);
                    }
                } else {
                    //仅储备一次
                    TalentListFunService.showPageNotification(this.getView(), errorCount <= 0, "savetalent");
                }
                // 更新最后修改时间
                StandardResumeDataHelper.updateModifyTime(candidateIds);
                // 从未分配人才库中移除储备的候选人
                List<Long> unClassifiedCTalentPools = new ArrayList<>(1);
                // Once stored in a chosen pool, the candidates are taken out of the catch-all pool
                // picked at the top of this method.
                unClassifiedCTalentPools.add(allocatedTPId);
                TalentListFunService.removeReserveRecord(unClassifiedCTalentPools, candidateIds);

                // 生成储备人才库-操作记录
                TalentPoolOperateRecordService.getInstance().reserveOpRecord(addReserveDtArrays, addOperationResult);
                break;
            // 从人才库移除界面上的确认
            case "removetalent":
                // Pairs counted as ignored are subtracted from the failures. For example, with
                // totalCount 6, 4 records removed and 1 ignored, errorCount is 1 and the detail
                // form opens.
                int removeIgnoreNum = TalentListFunService.getRemoveTalentPoolNum(talentPoolIds, candidateIds);
                DynamicObject[] reserveRecordDtArrays = TalentListFunService.removeReserveRecord(talentPoolIds, candidateIds);
                errorCount = totalCount - reserveRecordDtArrays.length - removeIgnoreNum;
                if (totalCount > 1) {
                    if (errorCount > 0) {
                        // 错误信息的展示
                        Map<String, String> returnMap = TalentListFunService.showRemoveTalentPoolMessage(reserveRecordDtArrays, notExistsIds, candidateIds, totalCount, removeIgnoreNum);
                        // An empty message map means there is nothing to show, and returning here
                        // also skips the catch-all step below.
                        if (returnMap.isEmpty()) {
                            return;
                        }
                        FormShowParameter formShowParameter = GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(returnMap.get("titleMsg"), returnMap.get("errorMsgTotal"), false);
                        getView().showForm(formShowParameter);
                    } else {
                        //正常
                        TalentListFunService.showPageNotification(this.getView(), true, "removetalent");
                    }
                } else {
                    TalentListFunService.showPageNotification(this.getView(), errorCount <= 0, "removetalent");
                }
                // 移除某人后若未被其他人才库储备，自动保存到未分配人才库
                List<Long> unClassifiedCandidateIds = TalentPoolFunHelper.queryCandidateReserve(candidateIds);
                if (!CollectionUtils.isEmpty(unClassifiedCandidateIds)) {
                    TalentListFunService.saveCandidate2UnClassFy(unClassifiedCandidateIds, allocatedTPId);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 数据是否发生变化判断
     */
    private boolean checkDataChanged(List<Long> candidateIds) {
        // An AtomicBoolean is used because the flag is set inside the forEach lambda.
        AtomicBoolean isDataChange = new AtomicBoolean(false);
        // With no "currentNodeId" entry the check passes. Otherwise the entry is a
        // Base64-serialized map from pool id to resume ids, and reserve records for all those
        // pools are loaded once.
        if (!StringUtil.isEmpty(this.getPageCache().get("currentNodeId"))) {
            Map<Long, List<Long>> stdReserveMap = (Map<Long, List<Long>>) SerializationUtils.deSerializeFromBase64(this.getPageCache().get("currentNodeId"));
            Set<Long> talentPoolIdSet = stdReserveMap.keySet();
            DynamicObject[] reserveDts = TalentPoolFunHelper.queryReserveDtArrays(new ArrayList<>(talentPoolIdSet));
            stdReserveMap.forEach((key, value) -> {
                List<Long> stdRsmList = stdReserveMap.get(key);
                // For each pool, every selected candidate listed under it must still have a
                // reserve record for that exact pool and resume. A missing record sets the flag
                // and shows the error, and the return ends only the current pool's loop.
                for (Long stdRsmId : candidateIds) {
                    if (stdRsmList.contains(stdRsmId)) {
                        boolean existsReserve = Arrays.stream(reserveDts).anyMatch(reserveDy ->
                                stdRsmId == reserveDy.getLong("stdrsm.id") && key == reserveDy.getLong("talentpool.id"));
                        if (!existsReserve) {
                            isDataChange.set(true);
                            getView().showErrorNotification(ResManager.loadKDString("人才库列表数据发生变化，请刷新后重试。", "TALENTLIST_23", "tsc-tsirm-formplugin", new Object[0]));
                            return;
                        }
                    }
                }
            });
        }
        return isDataChange.get();
    }

    /**
     * 格式化人才库储备记录操作提示内容
     *
     * @param reserveDtArrays    人才库储备记录表单对象
     * @param operationResult    操作结果对象
     * @param talentPoolIds      被操作的人才库
     * @param notExistsPoolCount 不存在的人才库
     * @param candidateIds       被操作的候选人
     */
    private void showReserveRecordMessage(DynamicObject[] reserveDtArrays, OperationResult operationResult, List<Long> talentPoolIds, List<Long> notExistsPoolCount, List<Long> candidateIds) {

        // The service builds the title and the combined error text. An empty map means nothing to
        // show; otherwise both go into the platform's operation-result form.
        Map<String, String> returnMap = TalentListFunService.showReserveRecordMessageTalentPool(reserveDtArrays, operationResult, talentPoolIds, notExistsPoolCount, candidateIds);
        if (returnMap.isEmpty()) {
            return;
        }
        FormShowParameter formShowParameter = GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(returnMap.get("titleMsg"), returnMap.get("errorMsgTotal"), false);
        getView().showForm(formShowParameter);
    }

    /**
     * 职位设置F7界面上的"推荐到招聘职位"的确认
     *
     * @param returnData 选中行
     */
    private void recommend2Position(Object returnData) {
        // Reads back the candidates cached by selectPositions. Each confirmation rechecks the
        // cached pool data and the license before application files are created for every
        // candidate and position.
        String candidateIdsWithRightsStr = getPageCache().get(CANDIDATEIDSWITHRIGHTS);
        if (HRStringUtils.isEmpty(candidateIdsWithRightsStr)) {
            return;
        }
        List<Long> candidateIds = TalentListFunService.stringToLongList(candidateIdsWithRightsStr);
        ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection) returnData;
        List<Long> positionIds = new ArrayList<>(listSelectedRows.size());
        for (ListSelectedRow listSelectedRow : listSelectedRows) {
            Long positionId = (Long) listSelectedRow.getPrimaryKeyValue();
            positionIds.add(positionId);
        }
        // 若人才库储备数据发生变化，则禁止操作
        if (checkDataChanged(candidateIds)) {
            return;
        }
        if (!verifyCert(candidateIds)) {
            return;
        }
        TalentPoolFallMessage talentPoolFallMessage = TalentListFunService.saveAppFile(candidateIds, positionIds);
        // A true flag shows only a success toast. On failure with no detailed text, the title is
        // shown as an error; otherwise the title and detail open in the operation-result form.
        if (talentPoolFallMessage.getFlag()) {
            getView().showSuccessNotification(talentPoolFallMessage.getTitleMsg());
            return;
        }
        if (HRStringUtils.isEmpty(talentPoolFallMessage.getErrorMsgTotal())) {
            getView().showErrorNotification(talentPoolFallMessage.getTitleMsg());
        } else {
            FormShowParameter formShowParameter = GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(talentPoolFallMessage.getTitleMsg(), talentPoolFallMessage.getErrorMsgTotal(), false);
            getView().showForm(formShowParameter);
        }
    }

    // 响应标准简历的列表中的“应聘职位”属性 hyperlink的点击
    private void showApplyPositionList(String candidateId) {
        // A missing candidate record opens nothing. The caption is the name, cut to 40 characters,
        // followed by the localized "applied positions" label.
        DynamicObject candidateDt = TalentPoolFunHelper.queryCandidateNumber(candidateId);
        if (HRObjectUtils.isEmpty(candidateDt)) {
            return;
        }
        FormShowParameter listShowParameter = new FormShowParameter();
        listShowParameter.setFormId("tsirm_talentpositionlist");
        String fullName = candidateDt.getString("fullname");
        if (fullName.length() >= FULLNAMEMAXLENGTG) {
            fullName = fullName.substring(0, FULLNAMEMAXLENGTG);
        }
        listShowParameter.setCaption(fullName + "-" + ResManager.loadKDString("应聘职位", "TALENTLIST_7", "tsc-tsirm-formplugin", new Object[0]));
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // 设置弹窗大小
        StyleCss css = new StyleCss();
        css.setWidth("960px");
        css.setHeight("580px");
        listShowParameter.getOpenStyle().setInlineStyleCss(css);
        // This dialog receives the id as a Long, while showTalentPoolList passes the same id as a
        // String.
        listShowParameter.setCustomParam("id", Long.valueOf(candidateId));
        getView().showForm(listShowParameter);
    }

    // 查看候选人储备的人才库
    private void showTalentPoolList(String candidateId) {
        // Builds the same kind of modal as showApplyPositionList, but for the reserve-record form
        // and with the candidate id passed as a String.
        DynamicObject candidateDt = TalentPoolFunHelper.queryCandidateNumber(candidateId);
        if (HRObjectUtils.isEmpty(candidateDt)) {
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsirm_showreservecord");
        String fullName = candidateDt.getString("fullname");
        if (fullName.length() >= FULLNAMEMAXLENGTG) {
            fullName = fullName.substring(0, FULLNAMEMAXLENGTG);
        }
        showParameter.setCaption(fullName + "-" + ResManager.loadKDString("储备人才库", "TALENTLIST_8", "tsc-tsirm-formplugin", new Object[0]));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("id", candidateId);
        // 设置弹窗大小
        StyleCss css = new StyleCss();
        css.setWidth("960px");
        css.setHeight("580px");
        showParameter.getOpenStyle().setInlineStyleCss(css);
        this.getView().showForm(showParameter);
    }

    /**
     * 功能说明:提示刷新页面
     */
    private void showRefreshPageTips() {
        // Shared by the detail-opening and action checks whenever the underlying data has changed
        // since the list was loaded.
        this.getView().showErrorNotification(TSCBaseKDString.dataChangedTip());
    }

    /**
     * 人才库列表数据权限校验
     *
     * @param stdRsmIdList 要校验清单
     * @return boolean
     */
    private boolean isChangeWithDataPermisson(List<Long> stdRsmIdList) {
        // Returns true as soon as any resume in the map is marked not viewable; an empty map
        // returns false.
        Map<Long, Boolean> longBooleanMap = StdRsmCommonService.getInstance().queryStdRsmViewPermission(stdRsmIdList);
        AtomicBoolean isChange = new AtomicBoolean(false);
        longBooleanMap.forEach((key, value) -> {
            if (!value) {
                isChange.set(true);
            }
        });
        return isChange.get();
    }

}
