/*
 * Drives a list page of public talent pools, with a tree of pools beside a bill list and toolbar
 * actions to delete, refresh and export. The handlers share state through the page cache. "org"
 * holds the chosen organization, and "isFirst" makes tree setup run once. "operation" is set after
 * a delete or refresh so that refreshNode reloads nodes instead of taking the default path. Org
 * choices in filters and selection dialogs are narrowed by the user's org permission result. A
 * delete starts in tblDel and then either runs the standard delete operation, which
 * beforeDoOperation checks, or opens a confirm dialog whose callback runs the delete itself.
 */
package kd.tsc.tsirm.formplugin.web.talentpool.talentpoolmgt;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.talentpool.service.CheckPermissionHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentListDaoHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtPermHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtPubHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtQFilterHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtTreeHelper;
import kd.tsc.tsirm.common.constants.talentpool.TPMTreeDto;
import kd.tsc.tsirm.common.constants.talentpool.TSTPMTalentPoolConstants;
import kd.tsc.tsirm.common.enums.talentpool.TalentPoolMgtEnum;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.common.service.ListFilterCommonHelper;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * @description 公共人才库明细列表
 **/
public class TalentPoolMgtPubListPlugin extends StandardTreeListPlugin {

    private final TalentPoolMgtPubHelper talentPoolMgtPubHelper = TalentPoolMgtPubHelper.getInstance();

    /**
     * 列表根据不同的operKey 进行不同业务处理  获取命令key相对于的处理方法，可减少方法过程中if else
     */
    private final HashMap<String, Consumer<kd.bos.form.control.events.ItemClickEvent>> OPERATION_MAP = new HashMap<>(4);

    public TalentPoolMgtPubListPlugin() {
        // Each plugin instance fills its own map with lambdas bound to itself. The key "tbldele"
        // has no entry here and is handled separately in itemClick.
        OPERATION_MAP.put("tblnew", evt -> tblNew());
        OPERATION_MAP.put("tbldel", evt -> tblDel());
        OPERATION_MAP.put("tblrefresh", evt -> tblRefresh());
        OPERATION_MAP.put("tblcopy", evt -> tblCopy());
        OPERATION_MAP.put("exportbylist", evt -> tblExportListBySelectFields());
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration, clicks on the "toolbarap" toolbar never reach itemClick.
        this.addItemClickListeners("toolbarap");
    }

    // 初始化节点
    private void initTreeNode() {
        TreeNode root = TalentPoolMgtTreeHelper.createRoot();
        // Node "0" is made current so that the first list filter and tree load start from the
        // root.
        getTreeModel().setRoot(root);
        getTreeModel().setCurrentNodeId("0");
    }

    @Override
    public void refreshNode(RefreshNodeEvent e) {
        TreeNode root = getTreeModel().getRoot();
        String currNodeId = (String) e.getNodeId();
        // Looks the node up in the cached tree, searching up to 20 levels deep.
        TreeNode currNode = root.getTreeNode(currNodeId, 20);
        IPageCache pageCache = this.getPageCache();
        // A non-null value means a delete or refresh has happened on this page, so nodes are
        // reloaded below instead of going through defaultRefreshNode.
        String operation = pageCache.get("operation");
        TPMTreeDto tpmTreeDto = new TPMTreeDto();
        tpmTreeDto.setPermissionItem(TalentPoolMgtPubHelper.getPermissionItem(this.getView()));
        ListShowParameter lsp = (ListShowParameter) this.getView().getFormShowParameter();
        if (lsp.isLookUp()) {
            tpmTreeDto.setLookUp(Boolean.TRUE);
        } else {
            tpmTreeDto.setLookUp(Boolean.FALSE);
        }
        String formId = (String) this.getView().getFormShowParameter().getCustomParam("formId");
        // With no "formId" custom parameter, the pool kind comes from the bill form id. The two
        // auto forms also exclude their own allocated pool. Any other bill form leaves the pool
        // type unset.
        if (ObjectUtils.isEmpty(formId)) {
            formId = lsp.getBillFormId();
            if ("tsirm_talent_onjob_auto".equals(formId)) {
                tpmTreeDto.setPoolType("A");
                tpmTreeDto.setPubTPM(true);
                tpmTreeDto.setPageNumber("tsirm_talentpoolmgt_onjob");
                tpmTreeDto.setNotContainIds(ImmutableList.of(TSTPMTalentPoolConstants.ON_JOB_TP_ALLOCATED));
            } else if ("tsirm_talent_dimi_auto".equals(formId)) {
                tpmTreeDto.setPoolType("B");
                tpmTreeDto.setPriTPM(true);
                tpmTreeDto.setPageNumber("tsirm_talentpoolmgt_dimi");
                tpmTreeDto.setNotContainIds(ImmutableList.of(TSTPMTalentPoolConstants.DIMI_TP_ALLOCATED));
            }
        } else {
            // When "formId" is given, only the on-job form maps to type "A". Every other value,
            // including unknown ones, falls through to the dismissed type "B".
            if ("tsirm_talentpoolmgt_onjob".equals(formId)) {
                tpmTreeDto.setPoolType("A");
                tpmTreeDto.setPubTPM(true);
                tpmTreeDto.setPageNumber("tsirm_talentpoolmgt_onjob");
            } else {
                tpmTreeDto.setPoolType("B");
                tpmTreeDto.setPriTPM(true);
                tpmTreeDto.setPageNumber("tsirm_talentpoolmgt_dimi");
            }
        }
        if (operation != null) {
            // At the root, the whole pool list is rebuilt. At any other node, only that node's
            // children load, filtered by the pool type chosen above.
            if (StringUtils.equals(currNodeId, root.getId())) {
                e.setChildNodes(TalentPoolMgtBaseListPlugin.loadTalentPoolListNode(tpmTreeDto));
            } else {
                tpmTreeDto.setTreeNode(currNode);
                e.setChildNodes(TalentPoolMgtBaseListPlugin.loadSubNode(tpmTreeDto,tpmTreeDto.getPoolType()));
            }
            return;
        }
        TalentPoolMgtBaseListPlugin.defaultRefreshNode(e, root, currNodeId, currNode, tpmTreeDto);
    }

    public void initializeTree(EventObject e) {
        IPageCache iPageCache = getPageCache();
        // The "isFirst" flag makes this block run once per page, even if the tree is initialized
        // again.
        if (!HRStringUtils.equals("1", iPageCache.get("isFirst"))) {
            long orgId = TSCRequestContext.getOrgId();
            Pair<Boolean, List<Long>> permOrgResult =
                    talentPoolMgtPubHelper.checkHasPermOrgResult(getView());
            // If the user lacks all-org permission and the login org is not among the permitted
            // ones, the first permitted org is used instead. For example, login org 5 with
            // permitted [7, 9] stores "7". An empty permitted list stores "0".
            if (!permOrgResult.getLeft() && !permOrgResult.getRight().contains(orgId)) {
                orgId = permOrgResult.getRight().size() > 0 ? permOrgResult.getRight().get(0) : 0L;
            }
            getPageCache().put("org", String.valueOf(orgId));
            initTreeNode();
            iPageCache.put("isFirst", "1");
        }
    }

    public void filterContainerInit(FilterContainerInitArgs args) {
        // In lookup mode the org filter column keeps its default options.
        if (TalentPoolMgtPubHelper.isLookUp(this.getView())) {
            return;
        }

        commonOrgColumnInit(args, this.getView());
    }

    public void commonOrgColumnInit(FilterContainerInitArgs args, IFormView view) {
        CommonFilterColumn orgColumn = (CommonFilterColumn) args.getFilterColumn("org.name");
        // Super users and users with all orgs keep the unrestricted org filter. Everyone else only
        // sees orgs from their permission result.
        if (!TalentPoolMgtPermHelper.isSuperUser()) {
            Pair<Boolean, List<Long>> permOrgResult =
                    this.talentPoolMgtPubHelper.checkHasPermOrgResult(view);
            if (!permOrgResult.getLeft()) {
                // Limits the org column's options to bos_org records whose id is in the permitted
                // list.
                ListFilterCommonHelper.generalCommonColumnInit(orgColumn,
                        new QFilter[]{TalentPoolMgtQFilterHelper.getQFilter(permOrgResult.getRight(), "id")},
                        "bos_org", "id");
            }
        }
    }

    public void propertyChanged(PropertyChangedArgs e) {
        // Ticking or clearing the include-sub-pools box changes the list's scope, so the bill list
        // is reloaded right away.
        if (HRStringUtils.equals(e.getProperty().getName(), "iscontainlower1")) {
            BillList billList = (BillList) this.getControl("billlistap");
            billList.refresh();
        }
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        // The org filter value is printed as text with its square brackets removed. For example, a
        // value that prints as "[100, 200]" is cached as "100, 200".
        String filterValue = String.valueOf(args.getFilterValue("org.id")).replaceAll("[\\[\\]]", "");
        IPageCache iPageCache = getPageCache();
        iPageCache.put("org", filterValue);
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        // The security-level column is added only when security configuration is enabled. It goes
        // just before the last two columns, so with ten columns it lands at index 8. This requires
        // at least two columns to exist.
        if (TalentPoolMgtPermHelper.querySecurityConf()) {
            List<IListColumn> listColumns = args.getListColumns();
            ListColumn secLevel = TalentPoolMgtPubHelper.createListColumn("seclevel.codelevel", TalentPoolMgtEnum.TPM_25.getValue(), 1);
            listColumns.add(listColumns.size() - 2, secLevel);
        }
    }

    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent evt) {
        super.buildTreeListFilter(evt);
        TalentPoolMgtBaseListPlugin.buildTreeListFilter(evt);
        String nodeId = evt.getNodeId().toString();
        // Nodes "0", "1020" and "1030" include sub-pools by default, and every other node does
        // not. Setting this field fires propertyChanged, which reloads the list.
        if ("1020".equals(nodeId) || "0".equals(nodeId) || "1030".equals(nodeId)) {
            getModel().setValue("iscontainlower1", true);
        } else {
            getModel().setValue("iscontainlower1", false);
        }
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        IFormView parentView = getView().getParentView();
        getView().sendFormAction(parentView);
        e.setOrderBy("level asc ,modifytime desc");
        QFilter qFilter = talentPoolMgtPubHelper.getDefaultFilter(getView());
        String nodeId = getTreeModel().getCurrentNodeId().toString();
        // Nodes "1040" and "1050" get an extra id = null condition and hide the new, delete,
        // refresh and close items. Every other node shows those items again.
        if ("1040".equals(nodeId) || "1050".equals(nodeId)) {
            qFilter.and("id", "=", null);
            this.getView().setVisible(false, "tblnew", "tbldele", "tblrefresh", "close");
        } else {
            this.getView().setVisible(true, "tblnew", "tbldele", "tblrefresh", "close");
        }
        // Adds the conditions for the selected node, if it is not the root, on top of the default
        // filter.
        talentPoolMgtPubHelper.notRootAddQFilter(qFilter, nodeId, this.getView(), this.getModel());
        // The two allocated pools are kept out of every node's list, whatever node is selected.
        qFilter.and("id", "not in", ImmutableList.of(TSTPMTalentPoolConstants.ON_JOB_TP_ALLOCATED, TSTPMTalentPoolConstants.DIMI_TP_ALLOCATED));
        e.setCustomQFilters(Collections.singletonList(qFilter));
    }

    public void afterBindData(EventObject e) {
        TalentPoolMgtBaseListPlugin.afterBindData(this.getView(), this.getTreeModel(), treeListView);
        // The root node stays hidden, so its children appear as the top level.
        this.getTreeListView().getTreeView().setRootVisible(false);
    }

    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        TalentPoolMgtBaseListPlugin.filterContainerBeforeF7Select(args, this.getView());
        // This applies to any field whose name contains "org". The selection dialog is then
        // narrowed to permitted orgs unless the user has all-org permission.
        if (args.getFieldName().contains("org")) {
            Pair<Boolean, List<Long>> permOrgResult =
                    talentPoolMgtPubHelper.checkHasPermOrgResult(this.getView());
            if (!permOrgResult.getLeft()) {
                args.addCustomQFilter(TalentPoolMgtQFilterHelper.getQFilter(permOrgResult.getRight(), "id"));
            }
        }
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        Object primaryKeyValue =
                ((BillListHyperLinkClickEvent) args.getHyperLinkClickEvent()).getCurrentRow().getPrimaryKeyValue();
        // The primary key is cast straight to Long. If the helper returns no records for it, a tip
        // is shown and the link is cancelled, so the pool form does not open.
        DynamicObject[] dynamicObjects = TalentPoolMgtHelper.getDynamicObjects((Long) primaryKeyValue);
        if (dynamicObjects.length == 0) {
            this.getView().showTipNotification(TalentPoolMgtEnum.TPM_23.getValue());
            args.setCancel(true);
        }
    }

    @Override
    public void itemClick(kd.bos.form.control.events.ItemClickEvent evt) {
        Consumer<kd.bos.form.control.events.ItemClickEvent> consumer =
                OPERATION_MAP.get(evt.getItemKey());
        if (consumer != null) {
            consumer.accept(evt);
        }
        // "tbldele" has no map entry, so it is matched here. "tbldel" reaches the same handler
        // through the map.
        String itemKey = evt.getItemKey();
        if ("tbldele".equals(itemKey)) {
            tblDel();
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Before a delete, each selected key is parsed to a Long and checked against the user's
        // current pool permissions. A single false result cancels the operation and asks the user
        // to reopen the page.
        if (operateKey.equals("delete")) {
            String formId = (String) this.getView().getFormShowParameter().getCustomParam("formId");
            Object[] primaryKeyValues = this.getSelectedRows().getPrimaryKeyValues();
            List<Long> primaryKeyList = new ArrayList<>(16);
            for (Object primaryKeyValue : primaryKeyValues) {
                primaryKeyList.add(Long.parseLong(primaryKeyValue.toString()));
            }
            Map<Long, Boolean> talentPoolPermMap = CheckPermissionHelper.getInstance().checkTalentPoolPerm(primaryKeyList, formId);
            boolean permChange = talentPoolPermMap.values().contains(Boolean.FALSE);
            // 当前人才库管理权限
            if (permChange) {
                this.getView().showConfirm(ResManager.loadKDString("对不起，您的数据权限已发生变更，无法继续操作，请重新打开页面。",
                        "TalentPoolMgtPubEditPlugin_0", "tsc-tsirm-formplugin", new Object[]{}), MessageBoxOptions.OK);
                args.setCancel(Boolean.TRUE);
                return;
            } else {
                //查询公共人才库管理权限
                CheckPermissionHelper.getInstance().selectComPerTalentPool(formId, "47150e89000000ac");
            }
        }

        // Every operation not cancelled above, delete included, passes through saveCheck with pool
        // type "A".
        TalentPoolMgtBaseListPlugin.saveCheck(this.getView(), this.getTreeModel(), "A", args);
    }

    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (ObjectUtils.isNotEmpty(afterDoOperationEventArgs.getOperationResult())) {
            boolean success = afterDoOperationEventArgs.getOperationResult().isSuccess();
            // A successful delete flags the cache so that the next refreshNode rebuilds nodes
            // instead of reusing the default load.
            if ("delete".equals(operateKey)) {
                if (success) {
                    this.getView().getPageCache().put("operation", "delete");
                }
            }
        }
    }

    private void tblNew() {
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        // Only the confirm dialog opened by tblDel with callback key "delete" is handled here.
        if (talentPoolMgtPubHelper.isDeleteConfirmOperation(event)) {
            Object currentNodeId = getTreeModel().getCurrentNodeId();
            TreeNode currentNode =
                    this.getTreeListView().getTreeModel().getRoot().getTreeNode(currentNodeId.toString());
            // The parent id is read before deleting, because the current node may belong to a pool
            // that the delete removes.
            String parentId = currentNode.getParentid();
            OperationResult deletePerm = this.getView().invokeOperation("deleteperm");
            // A failed "deleteperm" result stops the delete. A null result lets it continue.
            if (ObjectUtils.isNotEmpty(deletePerm)) {
                if (!deletePerm.isSuccess()) {
                    return;
                }
            }
            Object[] selectRowIds = ((List<Object>) getSelectedRows().stream()
                    .map(listSelectedRow -> listSelectedRow.getPrimaryKeyValue()).collect(Collectors.toList()))
                    .toArray();
            Object[] primaryKeyValues = this.getSelectedRows().getPrimaryKeyValues();
            List<Long> primaryKeyList = new ArrayList<>(16);
            for (Object primaryKeyValue : primaryKeyValues) {
                primaryKeyList.add(Long.parseLong(primaryKeyValue.toString()));
            }
            String formId = (String) this.getView().getFormShowParameter().getCustomParam("formId");
            // Permissions are checked again, because they may have changed while the confirm
            // dialog was open.
            Map<Long, Boolean> talentPoolPermMap = CheckPermissionHelper.getInstance().checkTalentPoolPerm(primaryKeyList, formId);
            boolean permChange = talentPoolPermMap.values().contains(Boolean.FALSE);
            // 当前人才库管理权限
            if (permChange) {
                this.getView().showConfirm(ResManager.loadKDString("对不起，您的数据权限已发生变更，无法继续操作，请重新打开页面。",
                        "TalentPoolMgtPubEditPlugin_0", "tsc-tsirm-formplugin", new Object[]{}), MessageBoxOptions.OK);
                return;
            }
            // The delete runs directly as a service call on the selected keys and does not go
            // through beforeDoOperation.
            OperationResult operationResult = OperationServiceHelper.executeOperate("delete", "tsirm_talentpoolmgt_pub", selectRowIds,
                    OperateOption.create());
            this.getView().getPageCache().put("operation", "delete");
            DynamicObject dynObj = TalentListDaoHelper.getInstance().getTalentPool(currentNodeId.toString());
            // If the current node's pool no longer exists, focus and the current node move to the
            // saved parent, so the refresh does not target a missing node.
            if (ObjectUtils.isEmpty(dynObj)) {
                treeListView.getTreeView().focusNode(getTreeModel().getRoot().getTreeNode(parentId));
                getTreeModel().setCurrentNodeId(parentId);
            }
            this.getView().invokeOperation("refresh");
            // The success notice appears only when every selected key was deleted. For example, if
            // 3 are selected and 2 deleted, the full operation result is shown instead.
            if (operationResult.getSuccessPkIds().size() == selectRowIds.length) {
                this.getView().showSuccessNotification(ResManager.loadKDString("删除成功。", "TalentPoolMgtPubListPlugin_0",
                        "tsc-tsirm-formplugin", new Object[]{}));
            } else {
                this.getView().showOperationResult(operationResult);
            }
        }
    }

    private void tblDel() {
        // 权限校验
        String formId = (String) this.getView().getFormShowParameter().getCustomParam("formId");
        // The user must hold this permission on the form before anything else is checked. If not,
        // the error message names the list form.
        if (!TalentPoolMgtPermHelper.checkPerm(formId, "4715e1f1000000ac")) {
            ListShowParameter formShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
            this.getView().showErrorNotification(String.format(TalentPoolMgtEnum.TPM_37.getValue(), formShowParameter.getFormName()));
            return;
        }
        ListSelectedRowCollection selectedRows = getSelectedRows();
        if (ObjectUtils.isEmpty(selectedRows)) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "TALENTLIST_9",
                    "tsc-tsirm-formplugin", new Object[]{}));
            return;
        }

        List<Long> collect = (List<Long>) selectedRows.stream()
                .map(listSelectedRow -> (Long) listSelectedRow.getPrimaryKeyValue()).collect(Collectors.toList());
        // Two queries run. The first finds every pool whose parent is among the selected ones, and
        // the second finds the selected pools themselves, to supply their names. Each selected id
        // is expected to be found by the second query.
        DynamicObject[] subTalentPools = TalentPoolMgtHelper
                .queryTalentPool(new QFilter("parent", "in", collect));
        DynamicObject[] TalentPools = TalentPoolMgtHelper
                .queryTalentPool(new QFilter("id", "in", collect));
        StringBuilder talentPoolNameBdr = new StringBuilder();
        int hasSubTalentPoolSize = 0;
        // 公共人才库的删除是一旦选择到有下级人才库 则查出该人才库的下级人才库 进行联合删除
        for (int i = 0; i < collect.size(); i++) {
            Long talentPoolId = collect.get(i);
            Optional<DynamicObject> first = Arrays.stream(subTalentPools)
                    .filter(dynamicObject -> dynamicObject.getLong("parent.id") == talentPoolId).findFirst();
            if (first.isPresent()) {
                hasSubTalentPoolSize++;
                DynamicObject talentPoolDy = Arrays.stream(TalentPools)
                        .filter(dynamicObject -> dynamicObject.getLong("id") == talentPoolId).findFirst().get();
                if (talentPoolNameBdr.length() > 0) {
                    talentPoolNameBdr.append("、");
                }
                talentPoolNameBdr.append(talentPoolDy.getString("name"));
            }
        }

        // When any selected pool has children, a delete confirm opens whose callback reaches
        // confirmCallBack with key "delete". Otherwise the standard delete operation runs, which
        // beforeDoOperation checks.
        if (hasSubTalentPoolSize > 0) {
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("delete", this);
            String msg = ResManager.loadKDString("删除选中的{0}条记录后将无法恢复，\r\n确定要删除该记录吗？",
                    "AbstractListView_1", "bos-form-mvc", new Object[]{}).replace("{0}", String.valueOf(selectedRows.size()));
            String msgDetail = String.format(ResManager.loadKDString("人才库%s等%s个人才库包含下级人才库，删除操作将连同所有下级人才库全部删除，且不可恢复。",
                    "TalentPoolMgtPubListPlugin_1", "tsc-tsirm-formplugin", new Object[]{}),
                    talentPoolNameBdr.toString(), hasSubTalentPoolSize);
            this.getView().showConfirm(msg, msgDetail, MessageBoxOptions.OKCancel, ConfirmTypes.Delete, confirmCallBacks);
        } else {
            this.getView().invokeOperation("delete");
        }

    }

    private void tblRefresh() {
        // Setting "operation" first makes the refreshNode triggered for the current node reload it
        // from fresh data.
        this.getPageCache().put("operation", "refresh");
        this.getView().invokeOperation("refresh");
        getTreeListView().refreshTreeNode(getTreeModel().getCurrentNodeId().toString());
    }

    private void tblCopy() {
    }

    private void tblExportListBySelectFields() {
        // If the helper reports the current tree data as deleted, a tip is shown and the export
        // does not run.
        if (talentPoolMgtPubHelper.isDeleteData(getTreeModel())) {
            this.getView().showTipNotification(TalentPoolMgtEnum.TPM_23.getValue());
            return;
        }
        this.getView().invokeOperation("exportlistbyselectfields");
    }

    public void packageData(PackageDataEvent e) {
        Object formatValue = e.getFormatValue();
        // Empty cell values are shown as "-" instead of blank.
        if (ObjectUtils.isEmpty(formatValue)) {
            e.setFormatValue("-");
        }
    }
}
