/*
 * Drives a tree-list page for stopping the published adverts of one or more positions.
 * initializeTree reads the position ids from the show parameters and fetches their published
 * adverts grouped by channel. It caches each channel's advert ids in the page cache under
 * "cacheAdvStop_" plus the channel id, and adds one tree node per channel, sorted by id. Each node
 * click runs buildTreeListFilter, which reads that cache entry to limit the list to those ids;
 * when the position status is "D" it also preselects them. Before stopadvert or stopadvertall, the
 * "stopright" operation on tsirm_adverttplexlistb runs as a permission check, and the action is
 * cancelled on validation errors.
 */
package kd.tsc.tsirm.formplugin.web.advertising;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBizService;
import kd.tsc.tsrbs.common.utils.TscTreeUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * 关闭广告，增加TreeList动态缓存处理
 */
public class StopAdvertListPlugin extends AbstractTreeListPlugin {

    /**
     * 模块名
     */
    private final String MODULE = this.getClass().getName();
    /**
     * Toolbar hidden by afterBindData when the position status is "D".
     */
    private String TOOL_BAR = "toolbarap1";
    /**
     * Service that returns published adverts grouped by channel for loadChannelNodeByParam.
     */
    private AdvertBizService advertBizService = AdvertBizService.getInstance();
    private static String STOP_RIGHT = "2DVE/GVD6PEF";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners("tblrefresh");
    }

    /**
     * 初始化树
     *
     * @param args
     */
    @Override
    public void initializeTree(EventObject args) {
        super.initializeTree(args);
        TreeView treeView = getView().getControl("treeview");
        // Builds the channel nodes under the root straight after the base tree is initialised, so
        // the page cache is filled before any filter is built.
        loadChannelNodeByParam(treeView, getTreeModel().getRoot());
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // For position status "D", the toolbar is hidden and the grid's selection checkbox is
        // switched off through a metadata update, so the rows chosen in buildTreeListFilter cannot
        // be changed by hand.
        String positionStatus = (String) getView().getFormShowParameter().getCustomParam("positionstatus");
        // 停招岗位隐藏工具栏，同时不显示多选框
        if (HRStringUtils.equals(positionStatus, "D")) {
            getView().setVisible(Boolean.FALSE, new String[]{TOOL_BAR});
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(1);
            map.put("selcheckbox", Boolean.FALSE);
            getView().updateControlMetadata("gridview", map);
        }
    }

    private void loadChannelNodeByParam(TreeView treeView, TreeNode root) {
        // The "position" parameter may hold a single Long, which is wrapped in a list, or be cast
        // directly to a List<Long> for several positions.
        Object customParam = getView().getFormShowParameter().getCustomParam("position");
        // 岗位ID
        List<Long> positionIds = Lists.newArrayListWithCapacity(10);
        // 针对单条和多条页面跳转指定岗位ID处理
        if (!Objects.isNull(customParam) && (customParam instanceof Long)) {
            positionIds.add((Long) customParam);
        } else {
            positionIds = (List<Long>) getView().getFormShowParameter().getCustomParam("position");
        }
        String selectProps = "id,channel";
        // Only id and channel are selected; the map key is the channel id used in the cache keys.
        Map<Long, List<DynamicObject>> groupByChannel = advertBizService.getPubAdvertByPositionId(positionIds, selectProps);
        // With no published adverts, no nodes are added and the method returns early.
        if (MapUtils.isEmpty(groupByChannel)) {
            return;
        }
        List<DynamicObject> channels = assembleChannelListAndCache(groupByChannel);
        if (CollectionUtils.isNotEmpty(channels)) {
            for (DynamicObject channel : channels) {
                TreeNode treeNode = TscTreeUtils.getTreeNode(channel, root.getId());
                root.addChild(treeNode);
            }
            treeView.addNode(root);
            // 设置默认选中左侧树的第一个渠道
            treeView.focusNode(root.getChildren().get(0));
            treeView.treeNodeClick(root.getId(), root.getChildren().get(0).getId());
            getTreeModel().setRootVisable(false);
        }
    }

    /**
     * 装配渠道数据，将岗位对应的停招的广告IDs缓存。构建左侧导航树。
     *
     * @param groupByChannel
     * @return
     */
    private List<DynamicObject> assembleChannelListAndCache(Map<Long, List<DynamicObject>> groupByChannel) {
        List<DynamicObject> channels = Lists.newArrayListWithExpectedSize(groupByChannel.size());
        groupByChannel.forEach((channelId, advertList) -> {
            // 缓存渠道有对应的广告，配置树导航
            if (CollectionUtils.isNotEmpty(advertList)) {
                // All adverts in a group share one channel, so the channel object is taken from
                // the first advert.
                DynamicObject channel = advertList.get(0).getDynamicObject("channel");
                channels.add(channel);
                List<Long> advIds = advertList.stream().map(adv -> adv.getLong("id")).collect(Collectors.toList());
                String cacheKey = "cacheAdvStop_" + channelId;
                // 增加缓存，存入该渠道下停招的广告ID
                if (HRStringUtils.isEmpty(getPageCache().get(cacheKey))) {
                    getPageCache().put(cacheKey, SerializationUtils.toJsonString(advIds));
                }
            }
        });
        // ID按照升序展示
        Collections.sort(channels, (o1, o2) -> (o1.getLong("id") - o2.getLong("id") > 0) ? 1 :
                (o1.getLong("id") - o2.getLong("id") == 0) ? 0 : -1);
        return channels;
    }

    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent event) {
        super.buildTreeListFilter(event);
        // The node id is the channel id, which matches the suffix of the cache key written in
        // assembleChannelListAndCache.
        String nodeId = (String) event.getNodeId();
        String cache = getPageCache().get("cacheAdvStop_" + nodeId);
        // 默认赋值0，避免无广告时in条件为空
        List<Long> advertIds = Lists.newArrayList(0L);
        if (HRStringUtils.isNotEmpty(cache)) {
            advertIds = (List<Long>) SerializationUtils.fromJsonString(cache, List.class);
            // 停招岗位不可手工操作，默认选择该渠道下数据
            String positionStatus = (String) getView().getFormShowParameter().getCustomParam("positionstatus");
            if (HRStringUtils.equals(positionStatus, "D")) {
                // With status "D", every filter build replaces the grid selection with all adverts
                // of the clicked channel.
                selectChannelRows(advertIds);
            }
        }
        // 构建过滤条件【渠道缓存停招广告对应的广告IDs】
        QFilter treeFilter = new QFilter("id", "in", advertIds);
        // 控制渠道下显示的数据rows
        event.addQFilter(treeFilter);
    }

    private void selectChannelRows(List<Long> advertIds) {
        // 默认全部勾选当前渠道的广告
        BillList list = this.getView().getControl("billlistap");
        ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
        for (Long advertId : advertIds) {
            // Each row is built from the advert id alone and passed to the list control as its
            // selection.
            ListSelectedRow row = new ListSelectedRow(advertId);
            selectedRows.add(row);
        }
        list.putSelectedRows(selectedRows);
    }

    /**
     * 初始化树工具栏 不是树形分组，控制树菜单中属性面板隐藏
     */
    public void initTreeToolbar(EventObject evt) {
        // The tree button panel is hidden unless the tree groups by a parent-based data property.
        GroupProp groupProp = super.treeListView.getTreeModel().getGroupProp();
        if (!(groupProp instanceof ParentBasedataProp)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanel_treebtn"});
        }
    }

    /**
     * 关闭操作前校验关闭权限
     *
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();

        if (HRStringUtils.equals(operateKey, "stopadvert")) {
            // Runs "stopright" synchronously on the selected primary keys; its validation result
            // decides whether stopadvert may go ahead.
            OperationResult operationResult = OperationServiceHelper.executeOperate(
                    "stopright", "tsirm_adverttplexlistb",
                    getSelectedRows().getPrimaryKeyValues(), OperateOption.create());

            //校验不通过时提示并取消操作
            if (validateOperationResult(operationResult)) {
                args.setCancel(true);
                return;
            }
        }

        if (HRStringUtils.equals(operateKey, "stopadvertall")) {
            // stopadvertall ignores the current selection and node: it collects the ids from every
            // channel's cache entry, so it covers all the adverts loaded for the positions.
            Map<String, String> allCache = getPageCache().getAll();
            ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
            allCache.forEach((key, cacheIds) -> {
                 if (key.startsWith("cacheAdvStop_")) {
                     setSelectAdvList(cacheIds, selectedRows);
                 }
            });

            OperationResult operationResult = OperationServiceHelper.executeOperate(
                    "stopright", "tsirm_adverttplexlistb",
                    selectedRows.getPrimaryKeyValues(), OperateOption.create());

            //校验不通过时提示并取消操作
            if (validateOperationResult(operationResult)) {
                args.setCancel(true);
                return;
            }
            // Replaces the operation's selected data with the collected rows, so the stop applies
            // to every cached advert.
            args.setListSelectedData(selectedRows);
        }
    }

    private boolean validateOperationResult(OperationResult operationResult) {
        ValidateResultCollection validateResult = operationResult.getValidateResult();
        // A null or successful validation returns false, and the operation proceeds. Otherwise the
        // result is shown, and true is returned only when error or validation info exists, so a
        // failed validation with no info still proceeds.
        if (null == validateResult || validateResult.isSuccess()) {
            return false;
        } else {
            getView().showOperationResult(operationResult);
            List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
            return !CollectionUtils.isEmpty(allErrorOrValidateInfo);
        }
    }

    /**
     * 刷新操作后，隐藏左树根节点
     *
     * @param afterDoOperationEventArgs
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // After a refresh the tree root is hidden again, keeping the view loadChannelNodeByParam
        // set up.
        if (HRStringUtils.equals(operateKey, "refresh")) {
            TreeView treeView = this.getControl("treeview");
            treeView.setRootVisible(false);
        }
    }

    private void setSelectAdvList(String advertListIdStr, ListSelectedRowCollection selectedRows) {
        // Turns one cached JSON id list into rows marked selected. It is called once per cache
        // entry and appends every row to the shared collection.
        List<Long> advertIds = (List<Long>) SerializationUtils.fromJsonString(advertListIdStr, List.class);
        advertIds.stream().forEach(advId -> {
            ListSelectedRow selectedRow = new ListSelectedRow();
            selectedRow.setSelected(true);
            selectedRow.setPrimaryKeyValue(advId);
            selectedRows.add(selectedRow);
        });
    }
}
