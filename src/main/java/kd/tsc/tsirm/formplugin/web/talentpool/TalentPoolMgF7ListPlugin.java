/*
 * Drives a selection tree list of talent pools. Permission orgs and tree parameters are read once
 * from the form's custom parameters by checkHasPermOrgResult; each handler that needs them calls
 * it first, so whichever handler runs first fills them. The tree starts at root node "0", and node
 * refresh is handed to shared base-plugin logic. setFilter builds the list filter from the current
 * node. The root shows every permitted pool, while a pool node narrows the list by its longnumber
 * category and optionally by level. Rows are enriched with share data, and a security-level column
 * is added when that setting is on.
 */
package kd.tsc.tsirm.formplugin.web.talentpool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtF7Helper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtPermHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtPubHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtQFilterHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtTreeHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentSharHelper;
import kd.tsc.tsirm.common.constants.talentpool.TPMTreeDto;
import kd.tsc.tsirm.common.enums.talentpool.TalentPoolMgtEnum;
import kd.tsc.tsirm.formplugin.web.talentpool.talentpoolmgt.TalentPoolMgtBaseListPlugin;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 人才库管理F7列表插件
 */
public class TalentPoolMgF7ListPlugin extends AbstractTreeListPlugin {
    /**
     * 具有权限的组织
     */
    private Pair<Boolean, List<Long>> permOrgResult = null;
    /**
     * 树节点查询参数
     */
    private final TPMTreeDto treeDto = new TPMTreeDto();

    /**
     * Runs its body only while permOrgResult is null, so the parameters and permission query are
     * read once per plugin instance. containLower is true unless the parameter is exactly "0", so
     * a missing value counts as true.
     */
    private void checkHasPermOrgResult() {
        if (this.permOrgResult == null) {
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            String containLower = (String) formShowParameter.getCustomParam("containLower");
            this.treeDto.setContainLower(!HRStringUtils.equals(containLower, "0"));
            this.treeDto.setPageNumber((String) formShowParameter.getCustomParam("pageNumber"));
            this.treeDto.setAppId((String) formShowParameter.getCustomParam("appID"));
            this.treeDto.setPermissionItem((String) formShowParameter.getCustomParam("permissionItem"));
            // The right side of this pair is used below as the list of permitted org ids.
            this.permOrgResult = TalentPoolMgtPermHelper.getAllPermOrg(this.treeDto.getAppId(), this.treeDto.getPageNumber(), this.treeDto.getPermissionItem());
        }
    }

    @Override
    public void initializeTree(EventObject evt) {
        this.checkHasPermOrgResult();
        this.initRootTreeNode();
    }

    /**
     * Root id "0" is the value that setFilter treats as the whole-tree case.
     */
    private void initRootTreeNode() {
        TreeNode root = TalentPoolMgtTreeHelper.createRoot();
        this.getTreeModel().setRoot(root);
        this.getTreeModel().setCurrentNodeId("0");
    }

    public void refreshNode(RefreshNodeEvent e) {
        TreeNode root = this.getTreeModel().getRoot();
        String currNodeId = (String) e.getNodeId();
        TreeNode currNode = root.getTreeNode(currNodeId, 20);
        this.checkHasPermOrgResult();
        // Ensures treeDto is populated before the shared refresh logic reads it.
        TalentPoolMgtBaseListPlugin.defaultRefreshNode(e, root, currNodeId, currNode, this.treeDto);
    }

    public void propertyChanged(PropertyChangedArgs e) {
        // Refreshing the list on a checkbox change makes setFilter run again with the new checkbox
        // value.
        if (HRStringUtils.equals(e.getProperty().getName(), "iscontainlower1")) {
            BillList billList = this.getControl("billlistap");
            billList.refresh();
        }
    }

    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
        super.buildTreeListFilter(e);
        TalentPoolMgtBaseListPlugin.buildTreeListFilter(e);
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        this.checkHasPermOrgResult();
        // An always-true seed filter that lets the conditions below be chained with and(); pool
        // 1010 is excluded in every case.
        QFilter qFilter = new QFilter("1", "=", 1);
        //排除1010人才库
        qFilter.and("id", "<>", 1010L);
        //查询pagecache上存的所有查询参数
        TalentPoolMgtHelper.getInstance().getPageParam(this.getView());
        String nodeId = this.getTreeModel().getCurrentNodeId().toString();
        if (StringUtils.equals("0", nodeId)) {
            // At the root, the list is limited to every pool that the permission result allows.
            List<Long> allTalentPoolList = TalentPoolMgtF7Helper.getAllTalentPoolList(this.permOrgResult);
            //根据查询条件查询人才库
            QFilter idInQFilter = TalentPoolMgtQFilterHelper.getQFilter(allTalentPoolList, "id");
            qFilter.and(idInQFilter);
            //先按人才库类型排序，再按级别排序，最后按照更新时间排序
            e.setOrderBy("pooltype asc,level asc ,modifytime desc");
        } else {
            //最新的根据级别排序，再按照更新时间排序
            e.setOrderBy("level asc ,modifytime desc");
            DynamicObject[] dynamicObject = TalentPoolMgtHelper.getDynamicObjects(Long.valueOf(nodeId));
            // When no pool matches the node, a tip is shown and the method returns before any
            // custom filter is set.
            if (dynamicObject.length == 0) {
                //若查询不到人才库
                this.getView().showTipNotification(TalentPoolMgtEnum.TPM_23.getValue());
                return;
            }
            String longNumber = dynamicObject[0].getString("longnumber");
            // The category is chosen by substring, tested in order 1020, 1030, 1040, and the first
            // match wins. For example, a longnumber containing "1030" but not "1020" gets the
            // private filter; a longnumber matching none of them adds no category filter.
            if (longNumber.contains("1020")) {
                //若为公共人才库
                qFilter.and(TalentPoolMgtF7Helper.getDefaultPubFilter((List<Long>) this.permOrgResult.getRight()));
            } else if (longNumber.contains("1030")) {
                //若为私有人才库
                qFilter.and(TalentPoolMgtQFilterHelper.privateTalentPoolQFilter());
            } else if (longNumber.contains("1040")) {
                //若为共享人才库
                QFilter sharQFilter = TalentPoolMgtQFilterHelper.sharTalentPoolQFilter();
                //先查询共享库表,再取出人才库
                DynamicObject[] sharPoolObj = TalentSharHelper.querySharPool(null, sharQFilter, null);
                // Shared pools are found through share records: each record's talentpool.id
                // becomes an allowed pool id.
                List<Long> sharList = new ArrayList<>(sharPoolObj.length);
                for (DynamicObject shar : sharPoolObj) {
                    sharList.add(shar.getLong("talentpool.id"));
                }
                QFilter idInQFilter = TalentPoolMgtQFilterHelper.getQFilter(sharList, "id");
                qFilter.and(idInQFilter);
            }
            // With containLower enabled, a node other than "1040" and the checkbox unchecked, only
            // the node's level and the next are kept. For example, level 2 keeps levels 2 and 3.
            if (this.treeDto.isContainLower() && !StringUtils.equals("1040", nodeId)) {
                boolean isContainLower = (boolean) this.getModel().getValue("iscontainlower1");
                if (!isContainLower) {
                    long level = dynamicObject[0].getLong("level");
                    qFilter.and(TalentPoolMgtQFilterHelper.getQFilter(Arrays.asList(level, level + 1), "level"));
                }
            }
        }

        // All conditions travel as one combined filter.
        e.setCustomQFilters(Collections.singletonList(qFilter));
    }

    @Override
    public void packageData(PackageDataEvent e) {
        TalentSharHelper.getInstance().packageSharData(e);
    }

    @Override
    public void afterBindData(EventObject e) {
        this.checkHasPermOrgResult();
        String currentNodeId = String.valueOf(this.getTreeModel().getCurrentNodeId());
        this.getView().setVisible(this.treeDto.isContainLower() && !(StringUtils.equals(currentNodeId, "0")), new String[]{"iscontainlower1"});
        this.getView().setVisible(!StringUtils.equals(currentNodeId, "1020"), new String[]{"iscontainlower1"});
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        // The security-level column is inserted three positions before the end: with 10 columns it
        // goes at index 7, ahead of the last three. This needs at least three existing columns.
        if (TalentPoolMgtPermHelper.querySecurityConf()) {
            //若开启了安全级别
            List<IListColumn> listColumns = args.getListColumns();
            ListColumn secLevel = TalentPoolMgtPubHelper.createListColumn("seclevel.codelevel", TalentPoolMgtEnum.TPM_25.getValue(), 1);
            listColumns.add(listColumns.size() - 3, secLevel);
        }
    }
}
