/*
 * Static helpers shared by the talent pool tree list plugins, with no state of their own apart
 * from the page cache of the view passed in. defaultRefreshNode fills a node's children. Under the
 * root it builds a public and/or private pool branch through loadTalentPoolListNode, which queries
 * pools, turns the rows into nodes with objToTreeNodeMap and links them into a hierarchy with
 * getChildrenNodeList. The other helpers narrow the list to a node's subtree, guard new and copy
 * operations, refocus the tree after binding, and restrict recruitment type choices by the page
 * parameter. saveCheck writes currentNodeId and pooltype to the page cache, and afterBindData
 * reads the operation, insertId and parentID keys.
 */
package kd.tsc.tsirm.formplugin.web.talentpool.talentpoolmgt;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtPermHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtQFilterHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtTreeHelper;
import kd.tsc.tsirm.common.constants.talentpool.TPMTreeDto;
import kd.tsc.tsirm.common.constants.talentpool.TSTPMTalentPoolConstants;
import kd.tsc.tsirm.common.enums.talentpool.TalentPoolMgtEnum;
import kd.tsc.tsrbs.business.domain.common.service.ListFilterCommonHelper;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @Description: 公共插件
 */
public class TalentPoolMgtBaseListPlugin {

    /**
     * 默认填充树节点
     *
     * @param re
     * @param root
     * @param currNodeId
     * @param currNode
     * @param tpmTreeDto
     */
    public static void defaultRefreshNode(RefreshNodeEvent re, TreeNode root, String currNodeId, TreeNode currNode, TPMTreeDto tpmTreeDto) {
        // Children already attached to the node are reused without a query. Only the root triggers
        // a load, and any other node without children gets an empty list.
        if (currNode.getChildren() != null && !currNode.getChildren().isEmpty()) {
            re.setChildNodes(currNode.getChildren());
        } else {
            if (StringUtils.equals(currNodeId, root.getId())) {
                // 人才池树列表查询
                re.setChildNodes(loadTalentPoolListNode(tpmTreeDto));
            } else {
                re.setChildNodes(new ArrayList<>());
            }
        }
    }

    public static List<TreeNode> loadTalentPoolListNode(TPMTreeDto treeDto) {
        //结果集
        List<TreeNode> treeSysPresetNodes = new ArrayList<>();
        /**
         * 公共人才池树形组装
         **/
        if (treeDto.isPubTPM()) {
            TreeNode parentNode = TalentPoolMgtTreeHelper.getPublicTalentPoolTreeNode();
            // For public pools the encryption flag is on only when the user is not a super user
            // and querySecurityConf returns true. objToTreeNodeMap reads the flag later through
            // treeDto.
            treeDto.setEncryption(!TalentPoolMgtPermHelper.isSuperUser() && TalentPoolMgtPermHelper.querySecurityConf());
            List<TreeNode> treeNodes = loadSubNode(treeDto, treeDto.getPoolType());
            // The branch node is added even when it has no children, so the public header appears
            // whenever isPubTPM is true.
            if (treeNodes.size() != 0) {
                parentNode.addChildren(treeNodes);
            }
            treeSysPresetNodes.add(parentNode);
        }
        /**
         * 私有人才池树形组装，池类型：B
         **/
        if (treeDto.isPriTPM()) {
            TreeNode parentNode = TalentPoolMgtTreeHelper.getPrivateTalentPoolTreeNode();
            // The flag is reset here because the same treeDto was set by the public branch above;
            // private pool nodes are never built encrypted.
            treeDto.setEncryption(false);
            // The pool type is fixed to "B" here and does not depend on treeDto.getPoolType().
            List<TreeNode> treeNodes = loadSubNode(treeDto, "B");
            if (treeNodes.size() != 0) {
                parentNode.addChildren(treeNodes);
            }
            treeSysPresetNodes.add(parentNode);
        }
        return treeSysPresetNodes;
    }

    public static List<TreeNode> loadSubNode(TPMTreeDto treeDto, String poolType) {
        // When isContainLower is false, no query runs and the branch stays empty.
        return treeDto.isContainLower() ? getTalentPoolListNode(TalentPoolMgtQFilterHelper.getSubQFilter(treeDto, poolType), treeDto) : new ArrayList<>();
    }

    /**
     * 聚合数据与树节点
     *
     * @param qFilter
     * @return
     */
    public static List<TreeNode> getTalentPoolListNode(QFilter qFilter, TPMTreeDto treeDto) {
        List<Long> notContainIds = treeDto.getNotContainIds();
        // With no excluded ids, the filter is widened by OR to also take the pools in the constant
        // id sets for the two named pages. With exclusions, only the first id in the list is
        // removed from the result.
        if (ObjectUtils.isEmpty(notContainIds)) {
            if ("tsirm_talentpoolmgt_onjob".equals(treeDto.getPageNumber())) {
                qFilter.or("id", "in", TSTPMTalentPoolConstants.ON_JOB_TP_ALLOCATED);
            } else if ("tsirm_talentpoolmgt_dimi".equals(treeDto.getPageNumber())) {
                qFilter.or("id", "in", TSTPMTalentPoolConstants.DIMI_TP_ALLOCATED);
            }
        } else {
            qFilter.and("id", "!=", notContainIds.get(0));
        }
        // Rows are sorted by createtime, which sets the insertion order of the LinkedHashMap and
        // so the order of siblings.
        DynamicObject[] objects = TalentPoolMgtHelper.talentPoolMgtServiceHelper.query(
                TalentPoolMgtHelper.selectProperties()
                , new QFilter[]{qFilter}
                , "createtime");
        LinkedHashMap<Long, TreeNode> nodeHashMap = objToTreeNodeMap(objects, treeDto.isEncryption());
        return getChildrenNodeList(nodeHashMap, treeDto.getTreeNode());
    }

    /**
     * 获取子树节点集合
     *
     * @param maps
     * @return
     */
    public static List<TreeNode> getChildrenNodeList(LinkedHashMap<Long, TreeNode> maps, TreeNode currNode) {
        // 以第1级为出发点重组
        List<TreeNode> parentNodes = new ArrayList<>(maps.size());
        // 1.父节点在结果集中，挂到父节点下
        // 2.父节点不在结果集中，作为顶层节点返回（指定当前节点时只返回其直接子节点）
        for (Map.Entry<Long, TreeNode> map : maps.entrySet()) {
            TreeNode value = map.getValue();
            // A node whose parent id is not among the loaded rows is a top-level candidate. If
            // currNode is given, only such nodes whose parent is currNode are kept and the rest
            // are dropped. For example, with currNode "1", a row with id 5 and parent 1 is
            // returned, and a row with id 6 and parent 5 is hung under it. The parent id must
            // parse as a long.
            if (maps.get(Long.parseLong(value.getParentid())) == null) {
                if (currNode == null || HRStringUtils.equals(currNode.getId(), value.getParentid())) {
                    parentNodes.add(value);
                }
            } else {
                // Children are attached through the map, so a child that comes before its parent
                // in iteration still ends up under it.
                maps.get(Long.parseLong(value.getParentid())).addChild(value);
            }
        }
        return parentNodes;
    }

    /**
     * 构建全树
     *
     * @param objects
     * @return
     */
    public static LinkedHashMap<Long, TreeNode> objToTreeNodeMap(DynamicObject[] objects, boolean originalEncryption) {
        // 缓存全量节点，id，treeNode
        LinkedHashMap<Long, TreeNode> nodeHashMap = Maps.newLinkedHashMapWithExpectedSize(objects.length);
        // encryption is reset after every row, so lowering it for one row never carries over to
        // the next.
        boolean encryption = originalEncryption;
        DynamicObject userSecurityObj = TalentPoolMgtPermHelper.queryUserSecurityLevel();
        for (DynamicObject dynamicObject : objects) {
            if (originalEncryption) {
                // When encryption is on, a row whose seclevel.index is at least the user's
                // security level index is built unencrypted. For example, with a user index of 3,
                // rows at 3 or 5 are built plain and a row at 2 stays encrypted. If the user has
                // no security level record, every row keeps the flag.
                if (userSecurityObj != null && dynamicObject.getLong("seclevel.index") >= userSecurityObj.getLong("index")) {
                    encryption = false;
                }
            }
            TreeNode treeNode = TalentPoolMgtTreeHelper.getTreeNode(dynamicObject, encryption);
            nodeHashMap.put(dynamicObject.getLong("id"), treeNode);
            encryption = originalEncryption;
        }
        return nodeHashMap;
    }

    /**
     * 招聘类型默认值，只影响过滤器显示
     *
     * @param args
     * @param view
     */
    public static void commonRecrutypColumnInit(FilterContainerInitArgs args, IFormView view) {
        CommonFilterColumn orgColumn = (CommonFilterColumn) args.getFilterColumn("recrutyp.name");
        final String pageParam = TalentPoolMgtHelper.getInstance().getPageParam(view);
        QFilter qFilter = TalentPoolMgtQFilterHelper.getRecrutypQFilter(pageParam, true);
        // The choices in the recrutyp.name filter column are limited by the recruit type filter
        // derived from this view's page parameter.
        ListFilterCommonHelper.generalCommonColumnInit(orgColumn, qFilter.toArray(), "hbss_recrutyp", "id");
    }

    /**
     * 过滤自定义树，避免出现全节点数据，挂靠于其父节点
     *
     * @param ble
     */
    public static void buildTreeListFilter(BuildTreeListFilterEvent ble) {
        String nodeId = ble.getNodeId().toString();
        // Loads the pool row for the node; the node id must parse as a long.
        DynamicObject[] dynamicObject = TalentPoolMgtHelper.getDynamicObjects(Long.valueOf(nodeId));
        // 避免查全表
        if (dynamicObject.length == 0) {
            // An unknown node returns without cancelling or adding a filter, so the event's
            // default handling stays in place.
            return;
        }
        // 节点Id为0、1040时不追加过滤条件
        if (HRStringUtils.equals(nodeId, "0") || HRStringUtils.equals(nodeId, "1040")) {
            // Nodes 0 and 1040 cancel the default filter and add none, so the list is not limited
            // to a subtree.
            ble.setCancel(true);
        } else {
            QFilter qFilter = new QFilter("id", "=", Long.valueOf(nodeId));
            String longNumber = dynamicObject[0].getString("longnumber");
            // Matches the node itself plus every pool whose longnumber starts with the node's; for
            // example, longnumber "0102" also matches "010203".
            qFilter.or("longnumber", "like", longNumber + "%");
            ble.addQFilter(qFilter);
            ble.setCancel(true);
        }
    }

    /**
     * 保存检查
     *
     * @param view
     * @param model
     * @param poolType
     * @param args
     */
    public static void saveCheck(IFormView view, ITreeModel model, String poolType, BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        // Only new and copy are checked; every other operation passes through unchanged.
        if (HRStringUtils.equals("copy", formOperate.getOperateKey()) || HRStringUtils.equals("new", formOperate.getOperateKey())) {
            final String currentNodeId = (String) model.getCurrentNodeId();
            // Without a current node, the operation goes ahead and nothing is cached.
            if (ObjectUtils.isEmpty(currentNodeId)) {
                return;
            }
            // 节点Id不为0
            if (!HRStringUtils.equals(currentNodeId, "0")) {
                DynamicObject[] dynamicObjects = TalentPoolMgtHelper.getDynamicObjects(Long.parseLong(currentNodeId));
                // 在人才池列表未查到当前节点
                if (dynamicObjects.length == 0) {
                    args.setCancel(true);
                    view.showErrorNotification(TalentPoolMgtEnum.TPM_23.getValue());
                    return;
                }
                // 新增或复制时判断层级
                if (!HRStringUtils.equals("copy", formOperate.getOperateKey()) && !HRStringUtils.equals("new", formOperate.getOperateKey())) {
                    return;
                }
                // Level 10 or deeper cancels the operation, so a new pool can be created only
                // under a node at level 9 or less.
                if (dynamicObjects[0].getLong("level") >= 10) {
                    args.setCancel(true);
                    view.showErrorNotification(TalentPoolMgtEnum.TPM_6.getValue());
                    return;
                }
            }
            // 将传入参数存到pageCache
            view.getPageCache().put("currentNodeId", currentNodeId);
            view.getPageCache().put("pooltype", poolType);
        }
    }

    /**
     * 绑定数据后，一般为树列表的初始化
     *
     * @param view
     * @param treeModel
     * @param treeListView
     */
    public static void afterBindData(IFormView view, ITreeModel treeModel, ITreeListView treeListView) {
        String currentNodeId = String.valueOf(treeModel.getCurrentNodeId());
        IPageCache pageCache = view.getPageCache();
        // 新增逻辑
        if (HRStringUtils.equals(pageCache.get("operation"), "new")) {
            String newID = pageCache.get("insertId");
            TreeNode root = treeModel.getRoot();
            // 尝试搜索新增节点
            TreeNode newTreeNode = root.getTreeNode(newID, 20);//查找包含在root及其子节点中的newID节点
            if (newTreeNode == null) {
                // 若数据不在树结构上，则查出父节点刷新
                String parentID = pageCache.get("parentID");
                view.getPageCache().remove("parentID");
                treeModel.setCurrentNodeId(parentID);
                treeListView.refresh();
            } else {
                view.getPageCache().remove("parentID");
                view.getPageCache().remove("operation");
                view.getPageCache().remove("insertId");
                // 聚焦新增节点
                treeModel.setCurrentNodeId(newID);
                treeListView.refreshTreeNode(newID);
            }
        } else {
            treeListView.getTreeView().showNode(currentNodeId);
            // iscontainlower1 is hidden on the root (0) and, further down, on nodes 1020 and 1030,
            // and shown on all other nodes.
            view.setVisible(!StringUtils.equals(currentNodeId, "0"), "iscontainlower1");
            //bindData时删除页面缓存操作
            view.getPageCache().remove("operation");
            // 判断是否树的第一层级
            if (StringUtils.equals(currentNodeId, "0")) {
                // At the root, focus moves to its first child, which requires the root to have at
                // least one child.
                treeListView.getTreeView().focusNode((TreeNode) treeModel.getRoot().getChildren().get(0));
            }
            if (StringUtils.equals(currentNodeId, "0")) {
                treeListView.getTreeView().focusNode((TreeNode) treeModel.getRoot().getChildren().get(0));
            }
            if (StringUtils.equals(currentNodeId, "1020") || StringUtils.equals(currentNodeId, "1030")) {
                view.setVisible(false, "iscontainlower1");
            }
        }
    }

    /**
     * 招聘类型过滤
     *
     * @param args
     * @param view
     */
    public static void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args, IFormView view) {
        // Matches any field whose name contains "recrutyp", not only one exact field.
        if (args.getFieldName().contains("recrutyp")) {
            // The page parameter is read from the parent view, whereas commonRecrutypColumnInit
            // reads it from the view it is given.
            final String pageParam = TalentPoolMgtHelper.getInstance().getPageParam(view.getParentView());
            args.addCustomQFilter(TalentPoolMgtQFilterHelper.getRecrutypQFilter(pageParam, true));
        }
    }
}
