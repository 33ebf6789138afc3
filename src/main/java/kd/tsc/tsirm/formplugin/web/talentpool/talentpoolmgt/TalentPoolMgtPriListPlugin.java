/*
 * Tree list plugin for the private talent pool list. A root node is built once per page, node
 * refreshes delegate to TalentPoolMgtBaseListPlugin, and rows come from
 * TalentPoolMgtPriListDataProvider so that a sharer column is present. setFilter combines a
 * default filter, a lookup exception and the current tree node. Toolbar clicks go through
 * OPERATION_MAP; the delete and refresh actions record their name under the page cache key
 * operation, which refreshNode reads to choose how child nodes are reloaded.
 */
package kd.tsc.tsirm.formplugin.web.talentpool.talentpoolmgt;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.function.Consumer;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtPriHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtQFilterHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtTreeHelper;
import kd.tsc.tsirm.common.constants.talentpool.TPMTreeDto;
import kd.tsc.tsirm.common.enums.talentpool.TalentPoolMgtEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * 人才库管理列表页面
 */
public class TalentPoolMgtPriListPlugin extends StandardTreeListPlugin {

    /**
     * OPERATION_MAP can be filled here because field initializers run before the constructor body,
     * even though the field is declared below.
     */
    public TalentPoolMgtPriListPlugin(){
        //新增，删除，刷新，导出
        OPERATION_MAP.put("tblnew", (Consumer<ItemClickEvent>) evt -> tblNew());
        OPERATION_MAP.put("tbldel", (Consumer<ItemClickEvent>) evt -> tblDel());
        OPERATION_MAP.put("tblrefresh", (Consumer<ItemClickEvent>) evt -> tblRefresh());
        OPERATION_MAP.put("exportbylist", (Consumer<ItemClickEvent>) evt -> tblExportListBySelectFields());
    }

    /**
     * Maps toolbar item keys to their actions; itemClick ignores keys that are not present.
     */
    private final HashMap<String, Consumer<ItemClickEvent>> OPERATION_MAP = new HashMap<>(4);

    private final TalentPoolMgtPriHelper talentPoolMgtPriHelper = TalentPoolMgtPriHelper.getInstance();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addItemClickListeners("toolbarap");
    }

    /**
     * 创建树的根节点
     */
    private void initTreeNode() {
        TreeNode root = TalentPoolMgtTreeHelper.createRoot();
        this.getTreeModel().setRoot(root);
        // The current node starts at "0", and setFilter passes the current node id to the helper.
        this.getTreeModel().setCurrentNodeId("0");
    }

    /**
     * 判断是否是查询界面
     */
    private boolean isLookUp() {
        return ((ListShowParameter) this.getView().getFormShowParameter()).isLookUp();
    }

    @Override
    public void refreshNode(RefreshNodeEvent e) {
        TreeNode root = this.getTreeModel().getRoot();
        String currNodeId = (String) e.getNodeId();
        TreeNode currNode = root.getTreeNode(currNodeId, 20);
        IPageCache pageCache = this.getPageCache();
        String operation = pageCache.get("operation");
        TPMTreeDto tpmTreeDto = new TPMTreeDto(false, true, false);
        // Once a delete or refresh has stored an operation, the root reloads the whole pool list
        // and any other node reloads its sub nodes. Before that, the base plugin's default refresh
        // is used.
        if (operation != null) {
            if (StringUtils.equals(currNodeId, root.getId())) {
                e.setChildNodes(TalentPoolMgtBaseListPlugin.loadTalentPoolListNode(tpmTreeDto));
            } else {
                tpmTreeDto.setTreeNode(currNode);
                e.setChildNodes(TalentPoolMgtBaseListPlugin.loadSubNode(tpmTreeDto, "B"));
            }
        } else {
            TalentPoolMgtBaseListPlugin.defaultRefreshNode(e, root, currNodeId, currNode, tpmTreeDto);
        }
    }

    @Override
    public void initializeTree(EventObject e) {
        IPageCache iPageCache = this.getPageCache();
        // The isFirst flag stops the root from being rebuilt when the tree initializes again on
        // the same page, which would reset the current node to "0".
        if (!HRStringUtils.equals("1", iPageCache.get("isFirst"))) {
            initTreeNode();
            iPageCache.put("isFirst", "1");
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        // The recruitment type filter column is only set up for the normal list, not in lookup
        // mode.
        if (!isLookUp()) {
            TalentPoolMgtBaseListPlugin.commonRecrutypColumnInit(args, this.getView());
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Toggling iscontainlower1 refreshes the list so the query runs again with the new value.
        if (HRStringUtils.equals(e.getProperty().getName(), "iscontainlower1")) {
            BillList billList = this.getControl("billlistap");
            billList.refresh();
        }
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // Swaps in the provider that fills the sharer column.
        args.setListDataProvider(new TalentPoolMgtPriListDataProvider());
    }

    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
        super.buildTreeListFilter(e);
        TalentPoolMgtBaseListPlugin.buildTreeListFilter(e);
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        // Rows sort by level ascending, then by newest modification first. The main org filter is
        // dropped so that the custom filter below takes its place.
        e.setOrderBy("level asc ,modifytime desc");
        e.setMainOrgQFilter(null);
        QFilter qFilter = TalentPoolMgtPriHelper.getDefaultFilter(this.getView());
        if (this.isLookUp()) {
            // In lookup mode, records matching the fixed id are admitted alongside the default
            // filter through an OR.
            qFilter.or(TalentPoolMgtQFilterHelper.getQFilterByID(1030L));
        }
        String nodeId = getTreeModel().getCurrentNodeId().toString();
        // The current tree node id is passed to the helper, which may add to this same filter
        // object before it is set as the single custom filter.
        talentPoolMgtPriHelper.notRootAddQFilter(qFilter, nodeId, this.getView(), this.getModel());
        e.setCustomQFilters(Collections.singletonList(qFilter));
    }

    @Override
    public void afterBindData(EventObject e) {
        TalentPoolMgtBaseListPlugin.afterBindData(this.getView(), getTreeModel(), treeListView);
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        TalentPoolMgtBaseListPlugin.filterContainerBeforeF7Select(args, this.getView());
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        Consumer<ItemClickEvent> consumer = OPERATION_MAP.get(evt.getItemKey());
        if (consumer != null) {
            consumer.accept(evt);
        }
    }

    /**
     * 新增
     */
    private void tblNew() {
    }

    /**
     * 删除
     */
    private void tblDel() {
        // The operation flag is stored before invoking delete so that a later refreshNode reloads
        // nodes instead of using the default refresh.
        this.getPageCache().put("operation", "delete");
        this.getView().invokeOperation("delete");
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        // When the helper recognises the delete confirmation, tblDel runs again and invokes delete
        // a second time.
        if (this.talentPoolMgtPriHelper.isDeleteConfirmOperation(event)) {
            tblDel();
        }
    }

    /**
     * 刷新
     */
    private void tblRefresh() {
        this.getPageCache().put("operation", "refresh");
        this.getView().invokeOperation("refresh");
    }

    /**
     * 导出
     */
    private void tblExportListBySelectFields() {
        // Export stops with a tip when the helper reports deleted data in the tree model.
        if (this.talentPoolMgtPriHelper.isDeleteData(getTreeModel())) {
            this.getView().showTipNotification(TalentPoolMgtEnum.TPM_23.getValue());
            return;
        }
        this.getView().invokeOperation("exportlistbyselectfields");
    }
}
