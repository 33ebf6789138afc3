/*
 * Edits one talent pool record opened from a tree list. The parent view's "formId" custom
 * parameter chooses between the on-job form and the other pool form. On open, the form drops to
 * view mode when the user has no data permission on the record's org. New records take their pool
 * type, parent and node type from the list's current tree node. Switching the node type swaps the
 * org and parent values through the page cache. A click rechecks permission, lets the helper check
 * the edit or add, and then saves. After a save, the tree is reset if its current node no longer
 * exists.
 */
package kd.tsc.tsirm.formplugin.web.talentpool.talentpoolmgt;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.mvc.base.BaseView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtPermHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtPubHelper;
import kd.tsc.tsirm.common.constants.talentpool.TalentPoolOpConstants;
import kd.tsc.tsrbd.common.utils.NotDataChangeUtils;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.tuple.Pair;

public class TalentPoolMgtPubEditPlugin extends TalentPoolMgtEditPlugin {

    /**
     * Helper singleton used for parent and org defaults, F7 filters, the checks before saving and
     * the handling after an operation.
     */
    private final TalentPoolMgtPubHelper talentPoolMgtPubHelper = TalentPoolMgtPubHelper.getInstance();

    /**
     * Sent as the "cstyles" metadata of the parent control when the node type is not "A". An empty
     * string is sent for "A".
     */
    private static final String CUSTOM_STYLE_STR = "eyJ0eXBlIjowLCJjb250ZW50IjoiJHtcbm9yZGVyOjAgIWltcG9ydGFudDtcbn0ifQ==";

    @Override
    public void registerListener(EventObject eo) {
        super.registerListener(eo);
        // Lets beforeF7Select filter the org lookup through this plugin.
        BasedataEdit org = this.getView().getControl("org");
        org.addBeforeF7SelectListener(this);
    }

    /**
     * 增加数据权限判断
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs pre) {
        BaseShowParameter showParameter = (BaseShowParameter) pre.getSource();
        // Copies skip the check, and only a record that already exists (non-null pkId) is checked.
        // The status is changed on the show parameter before super.preOpenForm, so the form opens
        // read-only.
        if (showParameter.getCustomParam("iscopy") == null) {
            String pkId = (showParameter.getPkId() == null ? null : showParameter.getPkId().toString());
            if (pkId != null) {
                // Reads index 0 only, so the query must return at least one row for this pkId.
                DynamicObject[] dynamicObjects = TalentPoolMgtHelper.getDynamicObjects(Long.parseLong(pkId));
                Long orgId = dynamicObjects[0].getLong("org.id");
                Pair<Boolean, List<Long>> permOrgResult = TalentPoolMgtPermHelper.getAllPermOrg(showParameter.getFormId(), "4715a0df000000ac");
                // Left is true when all orgs are allowed. Otherwise the org must be in the right
                // list. Example: left false, list [5, 7], org 9 makes the form view-only.
                if (!permOrgResult.getLeft() && !permOrgResult.getRight().contains(orgId)) {
                    showParameter.setBillStatus(BillOperationStatus.VIEW);
                    showParameter.setStatus(OperationStatus.VIEW);
                }
            }
        }
        super.preOpenForm(pre);
    }

    @Override
    public void afterCreateNewData(EventObject eo) {
        super.afterCreateNewData(eo);
        IPageCache pageCache = this.getView().getParentView().getPageCache();
        // The parent page cache must hold "currentNodeId", because a missing value makes parseLong
        // throw.
        long currentNodeId = Long.parseLong(pageCache.get("currentNodeId"));
        OperationStatus status = ((BaseView) this.getView()).getStatus();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // 在职人才库或离职人才库的表单标识
        String formId = (String) this.getView().getParentView().getFormShowParameter().getCustomParam("formId");
        Pair<Boolean, List<Long>> addPermItem = TalentPoolMgtPermHelper.getAllPermOrg(formId, "47156aff000000ac");

        // Pool type, parent and node type are set only for new records. The org assignment at the
        // end runs for every status.
        if (OperationStatus.ADDNEW == status) {
            if ("tsirm_talentpoolmgt_onjob".equals(formId)) {
                this.getModel().setValue("pooltype", "A");
            } else {
                this.getModel().setValue("pooltype", "B");
            }

            // Node 0 means no tree node is selected. The parent then defaults to 1020 for the
            // on-job form and to 1030 otherwise, and currentNodeId is updated so the node-type
            // test below sees that value.
            if (currentNodeId == 0) {
                if ("tsirm_talentpoolmgt_onjob".equals(formId)) {
                    currentNodeId = 1020L;
                    this.getModel().setValue("parent", 1020L);
                } else {
                    currentNodeId = 1030L;
                    this.getModel().setValue("parent", 1030L);
                    this.getModel().setValue("parent", 1030L);
                }
            }

            // A pool directly under 1020 or 1030 gets node type "A". Any other node gets "B", and
            // its parent is filled from the add permission result.
            if (currentNodeId == 1020L || currentNodeId == 1030L) {
                this.getModel().setValue("nodetype", "A");
            } else {
                this.getModel().setValue("nodetype", "B");
                // 给上级人才库赋值
                this.talentPoolMgtPubHelper.setParentValue(this.getModel(), addPermItem);
            }
        }
        // Passes the parent's org id so the helper can seed the org from the chosen parent.
        this.talentPoolMgtPubHelper.setOrgValue(this.getModel(), addPermItem, dataEntity.getLong("parent.org.id"));
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // Clears the changed flag after binding, so values set by code during creation do not
        // count as unsaved edits.
        this.getModel().setDataChanged(false);

    }

    @Override
    public void afterLoadData(EventObject event) {
        super.afterLoadData(event);
    }

    /**
     * F7过滤事件
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        this.getPageCache().put("pooltype", "A");
        super.beforeF7Select(beforeF7SelectEvent);
        String name = beforeF7SelectEvent.getProperty().getName();
        String formId = (String) this.getView().getParentView().getFormShowParameter().getCustomParam("formId");
        if (HRStringUtils.equals(name, "org")) {
            this.talentPoolMgtPubHelper.beforeF7SelectOrg(beforeF7SelectEvent, formId);
        } else if (HRStringUtils.equals(name, "parent")) {
            // 上级人才库动态过滤
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("formId", this.getView().getFormShowParameter().getFormId());
            // The parent lookup is filtered against the grandparent view, while the default filter
            // comes from the parent view.
            this.talentPoolMgtPubHelper.beforeF7SelectParent(beforeF7SelectEvent, this.getView().getParentView().getParentView());
            QFilter defaultFilter = TalentPoolMgtPubHelper.getInstance().getDefaultFilter(this.getView().getParentView());

            // The root id is ORed into the default filter so the root pool stays selectable,
            // whichever form is open.
            if ("tsirm_talentpoolmgt_onjob".equals(formId)) {
                // 追加在职人才库
                defaultFilter.or("id", "=", TalentPoolOpConstants.ID_TALENT_ON_JOB);
            } else {
                // 离职人才库
                defaultFilter.or("id", "=", TalentPoolOpConstants.ID_TALENT_DIMI);
            }
            beforeF7SelectEvent.getCustomQFilters().add(defaultFilter);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs pca) {
        super.propertyChanged(pca);
        String propertyName = pca.getProperty().getName();
        ChangeData[] changeSet = pca.getChangeSet();
        // Only the first change entry is read, so the form assumes one row changes at a time.
        if (HRStringUtils.equals(propertyName, "nodetype")) {
            //判断节点类型是根节点还是下级节点
            setPluginOrderAndValue(changeSet[0]);
        } else if (HRStringUtils.equals(propertyName, "parent")) {
            // Choosing a parent copies that parent's org into org. The value is 0 when the parent
            // is empty.
            this.getModel().setValue("org", this.getModel().getDataEntity().getLong("parent.org.id"));
        } else if (HRStringUtils.equals(propertyName, "secselect")) {
            // oldSecLevel is written only once, so it keeps the value from before the first
            // change. newSecLevel is overwritten on every change.
            if (this.getPageCache().get("oldSecLevel") == null) {
                this.getPageCache().put("oldSecLevel", (String) changeSet[0].getOldValue());
            }
            String newValue = (String) changeSet[0].getNewValue();
            this.getPageCache().put("newSecLevel", newValue);
        }
    }

    /**
     * Going to "A" caches the current org and parent as subOrg and subParent, sets the parent to
     * 1020 and restores rootOrg. Any other value caches the org as rootOrg and restores the sub
     * values. A cached "0" (an empty reference read by getLong) becomes null. Example: org 88 and
     * parent 1500 switched to "A" caches "88" and "1500", then switching back restores both.
     */
    private void setPluginOrderAndValue(ChangeData changeData) {
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        IPageCache pageCache = this.getPageCache();
        DynamicObject dataEntity = model.getDataEntity();
        String newValue = (String) changeData.getNewValue();
        String customStyleStr = "";
        String rootOrg = "rootOrg";
        String subOrg = "subOrg";
        String subParent = "subParent";
        if (HRStringUtils.equals(newValue, "A")) {
            // 缓存下级所属组织和上级人才库
            pageCache.put(subOrg, String.valueOf(dataEntity.getLong("org.id")));
            pageCache.put(subParent, String.valueOf(dataEntity.getLong("parent.id")));
            // 所属组织与上级人才库赋值
            model.setValue("parent", 1020L);
            boolean isEmpty = HRStringUtils.equals(pageCache.get(rootOrg), "0");
            // If rootOrg was never cached, the get returns null, which does not equal "0", so the
            // org is still set to null.
            model.setValue("org", isEmpty ? null : pageCache.get(rootOrg));
        } else {
            // 缓存上级所属组织
            pageCache.put(rootOrg, String.valueOf(dataEntity.getLong("org.id")));
            boolean parentIsEmpty = HRStringUtils.equals(pageCache.get(subParent), "0");
            boolean orgIsEmpty = HRStringUtils.equals(pageCache.get(subOrg), "0");
            // 所属组织与上级人才库赋值
            model.setValue("parent", parentIsEmpty ? null : pageCache.get(subParent));
            model.setValue("org", orgIsEmpty ? null : pageCache.get(subOrg));
            customStyleStr = CUSTOM_STYLE_STR;
        }
        Map<String, Object> data = new HashMap<>(4);
        data.put("cstyles", customStyleStr);
        // Pushes the style choice to the parent control on every switch, so the "A" case clears
        // any style that was applied earlier.
        view.updateControlMetadata("parent", data);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String formId = (String) this.getView().getParentView().getFormShowParameter().getCustomParam("formId");
        // 判断点击时是否还有数据权限
        Pair<Boolean, List<Long>> allPermOrg = TalentPoolMgtPermHelper.getAllPermOrg(formId, "47150e89000000ac");
        List<Long> permOrgList = allPermOrg.getRight();
        long currOrgId = this.getModel().getDataEntity().getLong("org.id");
        boolean hasDataPerm = Boolean.FALSE;
        if (Boolean.TRUE.equals(allPermOrg.getLeft()) || (ObjectUtils.isNotEmpty(permOrgList) && permOrgList.contains(currOrgId))) {
            hasDataPerm = Boolean.TRUE;
        }
        // Without permission, a confirm is shown on the parent view and the method returns before
        // any button is handled.
        if (!hasDataPerm) {
            this.getView().getParentView().showConfirm(ResManager.loadKDString("对不起，您的数据权限已发生变更，无法继续操作，请重新打开页面。", "TalentPoolMgtPubEditPlugin_0", "tsc-tsirm-formplugin", new Object[0]), MessageBoxOptions.OK);
            this.getView().sendFormAction(this.getView().getParentView());
            return;
        }
        Control source = (Control)evt.getSource();
        if (HRStringUtils.equals("btnsave", source.getKey())) {
            // The status is stored as a string in the page cache before the helper runs. For EDIT
            // the helper also receives this plugin.
            OperationStatus status = ((BaseView) this.getView()).getStatus();
            boolean isOperation = true;
            if (OperationStatus.EDIT == status) {
                this.getPageCache().put("OperationStatus", OperationStatus.EDIT.toString());
                isOperation = this.talentPoolMgtPubHelper.edit(this.getView(), this.getModel(), this);
            } else if (OperationStatus.ADDNEW == status) {
                this.getPageCache().put("OperationStatus", OperationStatus.ADDNEW.toString());
                isOperation = this.talentPoolMgtPubHelper.add(this.getView(), this.getModel());
            }
            // Save runs only when the helper returns true. A status other than EDIT or ADDNEW
            // keeps isOperation true and saves without a helper check.
            if (isOperation) {
                this.getView().invokeOperation("save");
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // 判断是否保存成功
        if (!afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            // On a failed save, fullname and longnumber are marked as not changed.
            NotDataChangeUtils.setPropertyNotDataChanged(this.getModel(), new String[]{"fullname", "longnumber"});
            return;
        }
        this.talentPoolMgtPubHelper.afterDoOperation(afterDoOperationEventArgs, this.getView(), this.getModel());
        // 获取上级界面信息
        IListView listView = (IListView) this.getView().getParentView();
        ITreeListView treeListView = listView.getTreeListView();
        // The list must be a tree list. The node id is parsed from its string form.
        Long currentNodeId = Long.parseLong(treeListView.getTreeModel().getCurrentNodeId().toString());
        boolean isExist = TalentPoolMgtHelper.queryTalentPoolByIdWithTryCatch(currentNodeId);
        // If the selected node no longer exists, focus moves to the root and the tree is
        // refreshed.
        if (!isExist) {
            treeListView.getTreeModel().setCurrentNodeId(treeListView.getTreeModel().getRoot().getId());
            treeListView.getTreeView().focusNode(treeListView.getTreeModel().getRoot());
            treeListView.refresh();
        }
    }

    @Override
    public void afterCopyData(EventObject eo) {
        super.afterCopyData(eo);
        long orgID = this.getModel().getDataEntity().getLong("org.id");
        String nodeType = this.getModel().getDataEntity().getString("nodetype");
        // A copy checks add permission without a form id, unlike new-record creation.
        Pair<Boolean, List<Long>> addPermItem = TalentPoolMgtPermHelper.getAllPermOrg("47156aff000000ac");
        // Only a copied "B" node has its parent filled again from the permission result. The org
        // is set for both node types.
        if (HRStringUtils.equals(nodeType, "B")) {
            this.talentPoolMgtPubHelper.setParentValue(this.getModel(), addPermItem);
        }
        this.talentPoolMgtPubHelper.setOrgValue(this.getModel(), addPermItem, orgID);

        Long parentId = this.getModel().getDataEntity().getLong("parent.id");
        // For a copy whose parent is one of the two roots, org is set again with the value left by
        // setOrgValue.
        if (1020L == parentId || 1030L == parentId) {
            this.getModel().setValue("org", this.getModel().getDataEntity().getLong("org.id"));
        }
    }
}
