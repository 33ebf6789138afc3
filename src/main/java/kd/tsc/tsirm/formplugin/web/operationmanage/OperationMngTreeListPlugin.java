/*
 * Drives a tree-plus-list page: the tree holds current-version administrative organizations, and
 * the list shows operation-management records whose employee has a position relation in the
 * selected organization, optionally with its descendants. initializeTree builds the whole tree
 * once in memory and caches it as JSON, and refreshNode and search work from that built tree.
 * buildTreeListFilter narrows the list by organization. beforePackageData loads position relations
 * for the page rows into the page cache, and packageData reads them back per cell to fill the
 * organization and position columns. The manual and cancel operations are intercepted behind a
 * confirmation, with a license check for the manual one, and actually run in confirmCallBack.
 */
package kd.tsc.tsirm.formplugin.web.operationmanage;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.TreeListModel;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.operationmanage.OperationManageEmployeeService;
import kd.tsc.tsirm.business.domain.operationmanage.helper.OperationManageServiceHelper;
import kd.tsc.tsirm.business.license.TSIRMCertCommonHelper;
import kd.tsc.tsirm.business.license.VerifyCertTypeEnum;
import kd.tsc.tsrbs.common.utils.TscTreeUtils;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class OperationMngTreeListPlugin extends AbstractTreeListPlugin {
    private static Log logger = LogFactory.getLog(OperationMngTreeListPlugin.class);
    /**
     * Sum of milliseconds spent in packageData across calls; being static, every instance of the
     * plugin adds to the same total, and afterBindData only logs it.
     */
    private static long packageDataDuration = 0;
    /**
     * Maps the apositiontype code held in a position relation ("0", "1" or "2") to the label shown
     * in the apositiontype column; a code not in the map yields null.
     */
    private static final Map<String, String> apositionTypeKv = ImmutableMap.of("0", "标准岗位", "1", "岗位", "2", "职位");

    /**
     * Loads every current-version admin org in one query and assembles the full tree in memory, so
     * expanding nodes later needs no further query. Top-level nodes are the orgs whose parent id
     * equals the root node's id, and their descendants come from getChildrenList. If no org is
     * found the method returns before any root is set.
     */
    @Override
    public void initializeTree(EventObject eventObject) {
        long sTime = System.currentTimeMillis();
        TreeNode rootNode = TscTreeUtils.unRenderRoot();
        DynamicObject[] adminOrgDys = HRBaseServiceHelper.create("haos_adminorghr")
                .loadDynamicObjectArray(new QFilter[]{new QFilter("iscurrentversion", "=", "1")});
        if (ObjectUtils.isEmpty(adminOrgDys)) {
            return;
        }
        int objSize = adminOrgDys.length;
        for (int i = 0; i < objSize; i++) {
            DynamicObject dy = adminOrgDys[i];
            // The root id is parsed as a long on every row, so it must be numeric.
            if (dy.getLong("parent.id") == Long.parseLong(rootNode.getId())) {
                long id = dy.getLong("id");
                TreeNode treeNode = TscTreeUtils.getTreeNode(dy, rootNode.getId());
                treeNode.setIsOpened(true);
                // This runs for every top-level org, so the last one found stays current; e.g.
                // with top-level orgs A then B, B is current and afterBindData focuses it.
                getTreeModel().setCurrentNodeId(treeNode.getId());
                List<TreeNode> children = getChildrenList(adminOrgDys, id);
                if (!children.isEmpty()) {
                    treeNode.setChildren(children);
                }
                rootNode.addChild(treeNode);
            }
        }
        TreeView treeView = this.getView().getControl("treeview");
        this.getTreeModel().setRoot(rootNode);
        // The serialized tree is stored under the tree view's key, and search later hands this
        // same page cache to TscTreeUtils.searchTalentTree.
        this.getPageCache().put(treeView.getKey(), SerializationUtils.toJsonString(rootNode));
        this.getTreeModel().setRootVisable(false);
        long eTime = System.currentTimeMillis();
        logger.info("OperationMngTreeListPlugin.initializeTree.duration->{}", eTime - sTime);
    }

    /**
     * Checks the license when the form is created: WARNING or EXCEED shows the message as a tip,
     * FORBIDDEN as an error, and the form opens in every case.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 校验许可
        Map<String, Object> verifyCert = TSIRMCertCommonHelper.verifyCert("2+TXFE9NU13A",
                "tsirm_stdrsm");
        if (!verifyCert.isEmpty() && verifyCert.containsKey("infoType")) {
            String infoType = (String) verifyCert.get("infoType");
            if (VerifyCertTypeEnum.WARNING.getValue().equals(infoType)
                    || VerifyCertTypeEnum.EXCEED.getValue().equals(infoType)) {
                this.getView().showTipNotification((String) verifyCert.get("message"));
            } else if (VerifyCertTypeEnum.FORBIDDEN.getValue().equals(infoType)) {
                this.getView().showErrorNotification((String) verifyCert.get("message"));
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // Looks up the current node id set in initializeTree in the built tree and focuses it once
        // the list is bound.
        Object currentNodeId = this.getTreeListView().getTreeModel().getCurrentNodeId();
        this.getTreeListView().getTreeView().focusNode(this.getTreeModel().getRoot().getTreeNode(currentNodeId.toString()));
        logger.info("OperationMngTreeListPlugin.packageData.duration->{}", packageDataDuration);
    }

    /**
     * Restricts the list to operation records whose employee's person has a position relation in
     * the selected org set. Example: records for persons 1, 2 and 3, with relations returned only
     * for person 2, give a filter of id in [id of person 2's record].
     */
    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
        long sTime = System.currentTimeMillis();
        super.buildTreeListFilter(e);
        Object nodeId = e.getNodeId();
        List<Long> adminOrgList = getAdminOrgList(nodeId);
        //查询所有的operationmng
        DynamicObject[] operationMngs = OperationManageServiceHelper.Singleton.INSTANCE.getInstance().query("employee.person.id", null);
        List<Long> allPersonIdList = Arrays.stream(operationMngs).map(dynamicObject -> dynamicObject.getLong("employee.person.id"))
                .collect(Collectors.toList());
        //查出任职经历
        List<Map<String, Object>> empPosorgrels = OperationManageEmployeeService.queryEmpposorgrel(allPersonIdList, adminOrgList);
        List<Long> operationMngIdList = new ArrayList<>(operationMngs.length);
        List<Long> personIdList = empPosorgrels.stream().map(stringObjectMap -> (Long) stringObjectMap.get("person")).collect(Collectors.toList());
        for (DynamicObject operationMng : operationMngs) {
            // List.contains is a linear scan, so this loop costs records times relations.
            if (personIdList.contains(operationMng.getLong("employee.person.id"))) {
                operationMngIdList.add(operationMng.getLong("id"));
            }
        }
        QFilter treeFilter = new QFilter("id", "in", operationMngIdList);
        e.addQFilter(treeFilter);
        long eTime = System.currentTimeMillis();
        logger.info("OperationMngTreeListPlugin.buildTreeListFilter.duration->{}", eTime - sTime);
    }

    /**
     * Serves node expansion from the tree already built in initializeTree instead of querying.
     * When the node has no children, the event's child nodes are left as they were.
     */
    public void refreshNode(RefreshNodeEvent e) {
        TreeNode root = this.getTreeModel().getRoot();
        String currNodeId = (String) e.getNodeId();
        TreeNode currNode = root.getTreeNode(currNodeId, 20);
        if (Objects.nonNull(currNode.getChildren()) && !currNode.getChildren().isEmpty()) {
            e.setChildNodes(currNode.getChildren());
        }
    }

    @Override
    public void search(SearchEnterEvent evt) {
        super.search(evt);
        String searchText = evt.getText();
        IFormView view = this.getView();
        IPageCache pageCache = this.getPageCache();
        ITreeListView treeListView = this.getTreeListView();
        // The search itself is done by TscTreeUtils, which receives the view, the page cache
        // holding the serialized tree, and the tree list view.
        TscTreeUtils.searchTalentTree(searchText, view, pageCache, treeListView);
    }

    /**
     * Recursively collects the nodes whose parent.id equals parentId; each one is opened and
     * carries its own subtree. Each level scans the whole array, so the work grows with the square
     * of the org count. A parentId that no row has yields an empty list, which callers treat as a
     * leaf.
     */
    public List<TreeNode> getChildrenList(DynamicObject[] objects, long parentId) {
        List<TreeNode> treeNodes = Lists.newArrayListWithCapacity(objects.length);
        for (DynamicObject dy : objects) {
            if (dy.getLong("parent.id") == parentId) {
                Long id = dy.getLong("id");
                TreeNode treeNode = TscTreeUtils.getTreeNode(dy, String.valueOf(parentId));
                treeNode.setIsOpened(true);
                List<TreeNode> children = getChildrenList(objects, id);
                if (!children.isEmpty()) {
                    treeNode.setChildren(children);
                }
                treeNodes.add(treeNode);
            }
        }
        return treeNodes;
    }

    /**
     * Runs once per page before cells are formatted. It gathers each row's person id and loads all
     * their position relations with no org restriction, so packageData can fill columns without a
     * query per cell. The result goes to the page cache as a big object, and nothing is written
     * when no relation is found.
     */
    @Override
    public void beforePackageData(BeforePackageDataEvent event) {
        long sTime = System.currentTimeMillis();
        super.beforePackageData(event);
        DynamicObjectCollection pageData = event.getPageData();
        List<Long> collect = pageData.stream()
                .map(person -> person.getDynamicObject("employee.person").getLong("id")).collect(Collectors.toList());
        //查出任职经历
        List<Map<String, Object>> empPosorgrels = OperationManageEmployeeService.queryEmpposorgrel(collect, null);
        if (!empPosorgrels.isEmpty()) {
            getPageCache().putBigObject("empPosorgrels", SerializationUtils.toJsonString(empPosorgrels));
        }
        long eTime = System.currentTimeMillis();
        logger.info("OperationMngTreeListPlugin.beforePackageData.duration->{}", eTime - sTime);
    }

    @Override
    public void packageData(PackageDataEvent event) {
        long sTime = System.currentTimeMillis();
        super.packageData(event);
        String empPosorgrels = getPageCache().getBigObject("empPosorgrels");
        if (StringUtils.isNotBlank(empPosorgrels)) {
            // The cached JSON is parsed again on every call.
            List<Map<String, Object>> objects = SerializationUtils.fromJsonStringToList(empPosorgrels, Map.class);
            AbstractColumnDesc columnDesc = (AbstractColumnDesc) event.getSource();
            String fieldKey = columnDesc.getFieldKey();
            long personId = event.getRowData().getLong("employee.person.id");
            // The Long is unboxed against the primitive personId, so values are compared, not
            // references.
            Optional<Map<String, Object>> first = objects.stream().filter(object -> (Long) object.get("person") == personId).findFirst();
            if (first.isPresent()) {
                Map<String, Object> obj = first.get();
                if ("adminorg".equals(fieldKey)) {
                    event.setFormatValue(obj.get("adminorg"));
                } else if ("apositiontype".equals(fieldKey)) {
                    // The stored code, e.g. "1", is shown as its label from apositionTypeKv rather
                    // than as the raw code.
                    event.setFormatValue(apositionTypeKv.get(obj.get("apositiontype")));
                } else if ("position".equals(fieldKey)) {
                    event.setFormatValue(obj.get("position"));
                } else if ("stdposition".equals(fieldKey)) {
                    event.setFormatValue(obj.get("stdposition"));
                } else if ("job".equals(fieldKey)) {
                    event.setFormatValue(obj.get("job"));
                }
            }
        }
        long eTime = System.currentTimeMillis();
        // Added to the static total that afterBindData logs.
        packageDataDuration += (eTime - sTime);
    }

    /**
     * Ticking or clearing iscontainlower1 refreshes the tree view; getAdminOrgList reads the same
     * field to decide whether descendants are included.
     */
    public void propertyChanged(PropertyChangedArgs e) {
        String keyName = e.getProperty().getName();
        if ("iscontainlower1".equals(keyName)) {
            this.getTreeListView().refreshTreeView();
        }
    }

    /**
     * Builds the org ids used by buildTreeListFilter. With iscontainlower1 set, the ids of the
     * nodes that TscTreeUtils.getTreeNodeAll returns for the selected node come first, and the
     * selected node's id is appended in every case. Example: node 100 with children 101 and 102
     * gives those nodes' ids plus 100, while an unset box gives just [100].
     */
    private List<Long> getAdminOrgList(Object nodeId) {
        boolean isContainLower = getModel().getDataEntity().getBoolean("iscontainlower1");
        List<Long> adminOrgList;
        if (isContainLower) {
            List<TreeNode> treeNodeAll = TscTreeUtils.getTreeNodeAll(this.getTreeModel().getRoot().getTreeNode(nodeId.toString()));
            // Each node id must parse as a long.
            adminOrgList = (List<Long>) treeNodeAll.stream().map(treeNode -> Long.parseLong(treeNode.getId())).collect(Collectors.toList());
        } else {
            adminOrgList = new ArrayList<>(1);
        }
        adminOrgList.add(Long.parseLong(nodeId.toString()));
        return adminOrgList;
    }

    /**
     * Both operations are cancelled here and replaced by a confirmation, and the real operation
     * runs in confirmCallBack once the user agrees. Only manualoperation is gated by the license
     * check; when it reports FORBIDDEN, an error is shown and no confirmation appears.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        if ("manualoperation".equals(formOperate.getOperateKey())) {
            args.setCancel(true);
            // 校验许可
            Map<String, Object> verifyCertMap = TSIRMCertCommonHelper.verifyCert("2+TXFE9NU13A",
                    "tsirm_stdrsm");
            if (Objects.nonNull(verifyCertMap) && "FORBIDDEN".equals(verifyCertMap.get("infoType"))) {
                this.getView().showErrorNotification(ResManager.loadKDString("许可占用数量已超过购买数量上限，系统功能限制使用，请联系系统管理员补充许可购买数量", "OperationMngTreeListPlugin_0", "tsc-tsirm-formplugin", new Object[0]));
            } else {
                String message = ResManager.loadKDString("将为所选的候选人开通内部应聘服务，确定继续吗？", "OperationMngTreeListPlugin_1", "tsc-tsirm-formplugin", new Object[0]);
                this.getView().showConfirm(message, MessageBoxOptions.OKCancel, new ConfirmCallBackListener("OPENING_LICENSE_CLOSE", this));
            }
        } else if ("canceloperation".equals(formOperate.getOperateKey())) {
            args.setCancel(true);
            String message = ResManager.loadKDString("将为所选的候选人取消开通内部应聘服务，确定继续吗？", "OperationMngTreeListPlugin_2", "tsc-tsirm-formplugin", new Object[0]);
            this.getView().showConfirm(message, MessageBoxOptions.OKCancel, new ConfirmCallBackListener("CANCEL_LICENSE_CLOSE", this));
        }
    }

    /**
     * Runs the confirmed operation on the primary keys of the list's selected rows, shows either a
     * success message or the operation result, and refreshes the list whatever the outcome. A
     * callback whose result is not Yes does nothing.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        if ("OPENING_LICENSE_CLOSE".equals(messageBoxClosedEvent.getCallBackId())
                && "Yes".equals(messageBoxClosedEvent.getResult().name())) {
            OperationResult operationResult = OperationServiceHelper.executeOperate("manualoperation",
                    "tsirm_operationmanage", (Object[]) getSelectedRows().getPrimaryKeyValues(), (OperateOption) null);
            if (operationResult.isSuccess()) {
                String message = ResManager.loadKDString("开通成功", "OperationMngTreeListPlugin_3",
                        "tsc-tsirm-formplugin", new Object[0]);
                this.getView().showSuccessNotification(message);
            } else {
                this.getView().showOperationResult(operationResult);
            }
            this.getView().invokeOperation("refresh");
        } else if ("CANCEL_LICENSE_CLOSE".equals(messageBoxClosedEvent.getCallBackId())
                && "Yes".equals(messageBoxClosedEvent.getResult().name())) {
            // Cancelling goes through OperationServiceImpl.localInvokeOperation, whereas opening
            // uses OperationServiceHelper.executeOperate.
            OperationServiceImpl opImpl=new OperationServiceImpl();
            OperationResult operationResult=opImpl.localInvokeOperation("canceloperation","tsirm_operationmanage",getSelectedRows().getPrimaryKeyValues(),null);
            if(operationResult.isSuccess()) {
                String message = ResManager.loadKDString("取消开通成功", "OperationMngTreeListPlugin_4",
                        "tsc-tsirm-formplugin", new Object[0]);
                this.getView().showSuccessNotification(message);
            }else{
                this.getView().showOperationResult(operationResult);
            }
            this.getView().invokeOperation("refresh");
        }
    }

    /**
     * The default hyperlink action is cancelled for every field. Only failreasoncombo opens
     * anything: a modal tsirm_operationfailreason form that receives the record's failreason text
     * as the textarea parameter. If the record is not found, no form is shown.
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        args.setCancel(true);
        String fieldName = args.getFieldName();
        BillList list = (BillList) args.getHyperLinkClickEvent().getSource();
        ListSelectedRow selectedRow = list.getCurrentSelectedRowInfo();
        Long id = (Long) selectedRow.getPrimaryKeyValue();
        if ("failreasoncombo".equals(fieldName)) {
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("tsirm_operationfailreason");
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            DynamicObject object = OperationManageServiceHelper.Singleton.INSTANCE.getInstance().queryOne("id,failreason", id);
            if (!Objects.isNull(object)) {
                formShowParameter.setCustomParam("textarea", object.getString("failreason"));
                this.getView().showForm(formShowParameter);
            }
        }
    }

    @Override
    public void filterContainerAfterSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerAfterSearchClick(args);
        // Clears the tree model's go-back-to-root flag after the superclass has handled the filter
        // search.
        TreeListModel treeListModel = (TreeListModel) this.treeListView.getTreeModel();
        treeListModel.setGobackToRoot(false);
    }
}
