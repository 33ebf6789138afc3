/*
 * Drives a talent-pool page with a tree of talent pools on the left and a list of standard resumes
 * (candidates) on the right. Each time a tree node is chosen, buildTreeListFilter finds the pool
 * and its sub pools, keeps those the user may access, and limits the list to permitted candidates
 * in them under the user's data rule. It also caches a pool-to-candidate map that later checks
 * compare against current records. The save, remove and recommend buttons open a modal picker, and
 * closedCallBack turns the picker's result into a follow-up "_right" operation. afterDoOperation
 * handles that operation and writes reserve records or job applications. Shared page-cache entries
 * ("OTHERS", "currentNodeId", CANDIDATEIDSWITHRIGHTS, "key", "cacheString") link these steps, so
 * they must run in that order.
 */
package kd.tsc.tsirm.formplugin.web.talentpool;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.ksql.util.StringUtil;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.TreeListModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.appfile.list.AppFileListHelper;
import kd.tsc.tsirm.business.domain.cert.CertService;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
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
import kd.tsc.tsirm.common.constants.appfile.AppFileListConstants;
import kd.tsc.tsirm.common.constants.talentpool.TSTPMTalentPoolConstants;
import kd.tsc.tsrbd.business.application.external.person.BizHRPIEmployeeService;
import kd.tsc.tsrbd.business.domain.common.service.HRUserService;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tsrbd.common.kdstring.TSCBaseKDString;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.common.utils.GenerateFormShowParamUtils;
import kd.tsc.tsrbs.common.utils.TscTreeUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * desc: 人才库列表页面列表插件
 */
public class TalentPoolListPlugin extends AbstractTreeListPlugin {

    /**
     * Length limit for candidate full names in popup captions; a 45-character name is cut to its
     * first 40 characters before "-" and the caption text are appended.
     */
    private static final int FULLNAMEMAXLENGTG = 40;
    /**
     * Page cache key for the comma-separated candidate ids written just before a picker opens;
     * operateReserveRecord and recommend2Position read it back when the picker's result arrives.
     */
    private static final String CANDIDATEIDSWITHRIGHTS = "candidateidswithrights";
    /**
     * Upper bound used by judgeIsSelectNumCandidate: 3000 selected rows pass, 3001 are rejected
     * with a tip.
     */
    private static final Integer MAX_SELECT_QUA = 3000;
    /**
     * Upper bound used by judgeSelectNumShareCandidate; the same value is formatted into its tip
     * message, so the text and the check stay in step.
     */
    private static final Integer MAX_SELECT_SHARE = 100;

    private static final Log logger = LogFactory.getLog(TalentPoolListPlugin.class);

    /**
     * Encoded style payload that afterBindData sends as the "cstyles" metadata of the split panel
     * on every bind; this class never parses it.
     */
    private static final String CUSTOM_STYLE = "eyJ0eXBlIjowLCJjb250ZW50IjoiwqAvKiogXG4qIOagt+S+i1xuKiDmlK/mjIHljp/nlJ9jc3PmoLflvI/lhpnms5Vcbiog5b2T5YmN5YWD57Sg55qEY2xhc3NOYW1l5L2/55SoIFwiJFwiIOS7o+abv++8jOS4jeaUr+aMgeiHquWumuS5ieWFg+e0oGNsYXNzTmFtZVxuKiDnm67liY3mj5DkvpvkuInkuKrmoLfmnb/vvIzmiZPlvIDms6jph4rljbPlj6/kvb/nlKhcbiog5rOo6YeK5YaF5a655Lya6KKr6L+H5ruk5LiN5bGV56S6XG4qIOWmgumcgOS9v+eUqOW5s+WPsOS4u+mimOiJsu+8jOWPr+S7peS9v+eUqCd0aGVtZUNvbG9yJ+adpeS7o+aMh1xuICovXG4vKipcbiog5b2T5YmN5YWD57Sg6IOM5pmv6aKc6Imy6Lef6ZqP5Li76aKY6ImyXG4qL1xuLyoqXG4kIHtcbsKgwqBiYWNrZ3JvdW5kOid0aGVtZUNvbG9yJztcbsKgfVxuKi9cbsKgLyoqXG4qIOS/ruaUueW9k+WJjeWFg+e0oOiDjOaZr+minOiJslxuKi9cbi8qKlxuJCB7XG7CoMKgYmFja2dyb3VuZDpyZWQ7XG7CoH1cbiovXG7CoC8qKlxuKiDkv67mlLnlvZPliY3lhYPntKBob3ZlcuaViOaenFxuwqAgKi9cbi8qKlxuJDpob3ZlciB7XG7CoMKgYmFja2dyb3VuZDpyZWQ7XG7CoH1cbiovXG4vKipcbiAqIOS/ruaUueW9k+WJjeWFg+e0oOS4umRpduagh+etvuWtkOWFg+e0oFxuKi9cbi8qKlxuJCA+IGRpdiB7XG7CoGJhY2tncm91bmQ6cmVkO1xuwqB9XG4gKi9cbltjb2wtaWQ9J21lcmdlbGlzdGNvbHVtbmFwJ10gLkNlbGxDbGFzc19jb21iaW5lZEZpZWxkX3JlbmRlcl8yWGxxIC5DZWxsQ2xhc3NfY29tYmluZWRJdGVtXzIxVWkge1xub3ZlcmZsb3c6aGlkZGVuO1xuZmxleC1ncm93OiAwO1xufVxuW2NvbC1pZD0nbWVyZ2VsaXN0Y29sdW1uYXAnXSAuQ2VsbENsYXNzX2NvbWJpbmVkRmllbGRfcmVuZGVyXzJYbHEgLkNlbGxDbGFzc19jb21iaW5lZEl0ZW1fMjFVaTpudGgtY2hpbGQoMiksXG5bY29sLWlkPSdtZXJnZWxpc3Rjb2x1bW5hcCddIC5DZWxsQ2xhc3NfY29tYmluZWRGaWVsZF9yZW5kZXJfMlhscSAuQ2VsbENsYXNzX2NvbWJpbmVkSXRlbV8yMVVpOm50aC1jaGlsZCgzKSAge1xuZmxleC1zaHJpbms6IDA7XG5mbGV4LWdyb3c6IDA7XG59XG5bY29sLWlkPSdtZXJnZWxpc3Rjb2x1bW5hcCddIC5DZWxsQ2xhc3NfY29tYmluZWRGaWVsZF9yZW5kZXJfMlhscSAuQ2VsbENsYXNzX2NvbWJpbmVkSXRlbV8yMVVpOm50aC1jaGlsZCgyKSBpbWd7XG53aWR0aDogMTJweDtcbmhlaWdodDogMTJweDtcbm1hcmdpbi1yaWdodDogLTFweDtcbn0ifQ==";
    /**
     * Same two-character suffix that closeCallBackSwitch matches in the action ids "savetalent<>",
     * "removetalent<>" and "selectposition<>".
     */
    private static final String NOTBTNKEY = "<>";

    @Override
    public void registerListener(EventObject eventObject) {
        // Click listener on the filter container, so the filter-container search events reach this
        // plugin.
        addClickListeners("filtercontainerap");
        //绑定查询事件
        Search searchListener = this.getControl("searchap");
        // Without this enter listener, pressing enter in the search box would not call search(),
        // and the talent tree would not be filtered.
        searchListener.addEnterListener(this);

    }

    @Override
    public void afterBindData(EventObject eventObject) {
        // The base class binds first; the style and checkbox visibility below are then applied on
        // top of the bound page.
        super.afterBindData(eventObject);
        Map<String, Object> ctrl = new HashMap<>(1);
        ctrl.put("cstyles", CUSTOM_STYLE);
        this.getView().updateControlMetadata("splitpanelap1", ctrl);
        //没有子节点时，隐藏“包含下属人才库”checkbox
        String currentNodeId = (String) getTreeModel().getCurrentNodeId();
        // The current node id is a string, so the two ids are compared as strings. Visibility is
        // set in both branches on every bind, so moving from one of these nodes to another node
        // shows the checkbox again.
        if (StringUtils.equals(currentNodeId, "1020") || StringUtils.equals(currentNodeId, "1030")) {
            this.getView().setVisible(false, "iscontainlower1");
        } else {
            this.getView().setVisible(true, "iscontainlower1");
        }
    }

    @Override
    public void filterContainerAfterSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerAfterSearchClick(args);
        // Cast to the concrete TreeListModel because setGobackToRoot is called on it; after a
        // filter search the tree keeps its current node instead of jumping back to the root.
        TreeListModel treeListModel = (TreeListModel) treeListView.getTreeModel();
        //搜索时 节点不回退到根节点
        treeListModel.setGobackToRoot(false);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs preOpenFormEventArgs) {
        super.preOpenForm(preOpenFormEventArgs);
        // setCancel only flags the event; the form id below is still set whether or not permission
        // is granted.
        if (!CheckPermissionHelper.getInstance().checkTstpmPermission()) {
            //无权限的情况下，禁止页面打开
            preOpenFormEventArgs.setCancel(true);
        }
        ListShowParameter parameter = (ListShowParameter) preOpenFormEventArgs.getSource();
        // Every open goes through this plugin as the tree-list form "tsirm_talentpool_treelist",
        // whatever form id the caller supplied.
        parameter.setFormId("tsirm_talentpool_treelist");
    }

    /**
     * 树控件初始化
     *
     * @param eventObject
     */
    @Override
    public void initializeTree(EventObject eventObject) {
        logger.info("TalentPoolListPlugin.initializeTree.start");
        // The "treeview" control receives the root node, the focus and the cached JSON built in
        // createTalentTree.
        TreeView treeView = this.getView().getControl("treeview");
        // 创建人才库树
        createTalentTree(treeView);
        logger.info("TalentPoolListPlugin.initializeTree.end");
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        // The base class sets up the filter columns first, so the home-page defaults written next
        // are not overwritten.
        super.filterContainerInit(args);
        // 设置首页跳转带入参
        setHomePageJumpParam(args);
    }

    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
    }

    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        super.filterColumnSetFilter(args);
        String fieldName = args.getFieldName();
        // Only the gender column gets the extra "enable = 1" condition, so disabled gender values
        // are not offered; every other column keeps the base filters unchanged.
        if (HRStringUtils.equals("gender", fieldName)) {
            //查询启用的性别信息
            QFilter qfilter = new QFilter("enable", "=", "1");
            args.getQFilters().add(qfilter);
        }
    }

    /**
     * 记录创建列表数据提供者的耗时
     *
     * @param args
     */
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // The timing covers only the base class's provider creation; nothing else happens in this
        // method.
        long sTime = System.currentTimeMillis();
        super.beforeCreateListDataProvider(args);
        long eTime = System.currentTimeMillis();
        logger.info("TalentPoolListPlugin.beforeCreateListDataProvider.duration->{}", eTime - sTime);
    }

    @Override
    public void search(SearchEnterEvent event) {
        // The base search runs first. The search text, view, page cache and tree view then go to
        // TscTreeUtils, which filters the talent tree.
        super.search(event);
        String searchText = event.getText();
        IFormView view = getView();
        IPageCache pageCache = getPageCache();
        ITreeListView treeListView = getTreeListView();
        // 树形过滤方法
        TscTreeUtils.searchTalentTree(searchText, view, pageCache, treeListView);
    }

    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent buildTreeListFilterEvent) {
        // The start time is passed on to buildTreeFilter, so the logged duration covers the whole
        // filter build, including the permission and reserve queries.
        long sTime = System.currentTimeMillis();
        super.buildTreeListFilter(buildTreeListFilterEvent);
        // 保存页面当前人才库节点Id
        String talentPoolId = (String) buildTreeListFilterEvent.getNodeId();
        this.treeListView.getTreeModel().getGroupProp();
        // 添加条件
        this.getView().getPageCache().put("OTHERS", ResumeHisDataStatusEnum.EFFECTING.getStatus());
        // 查询当前选中的人才库
        DynamicObject dynObj = TalentListDaoHelper.getInstance().getTalentPool(talentPoolId);
        // 人才库数据被删除，树形列表数据清空，弹出提示
        if (dynObj == null || dynObj.get("number") == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("所选人才库已被删除，请联系管理员。",
                    "TALENTLIST_22", "tsc-tsirm-formplugin"));
            buildTreeListFilterEvent.addQFilter(new QFilter("id", "=", 0));
            return;
        }
        // Creator value used when the pool has no creator object; getSubTalentPool receives it
        // unchanged alongside the pool.
        long creator = -9999999999L;
        if (dynObj.getDynamicObject("creator") != null) {
            creator = dynObj.getDynamicObject("creator").getLong("id");
        }
        // 根据当前创建人，查询所有父级与当前相同创建人的人才库
        DynamicObject[] dynObjAllChild = TalentListDaoHelper.getInstance().getSubTalentPool(talentPoolId, dynObj, creator);
        // 获取用户有权限的人才库
        ListShowParameter formShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        // Pools the current user may access for "tsirm_stdrsm" under the given permission item,
        // scoped by this list's bill form id; the result can be empty.
        DynamicObject[] hasPermTalentPools = CheckPermissionHelper.getInstance()
                .selectComPerTalentPool("tsirm_stdrsm",
                        "47150e89000000ac",
                        formShowParameter.getBillFormId());
        // Stays empty when nothing is permitted. buildTreeFilter then keeps no pools, and the
        // candidate filter ends up as "id in" an empty list.
        List<Long> hasPermTalentPoolIdList = new ArrayList<>();
        if (ObjectUtils.isNotEmpty(hasPermTalentPools)) {
            hasPermTalentPoolIdList = Arrays.stream(hasPermTalentPools)
                    .map(dynamicObject -> dynamicObject.getLong("id"))
                    .collect(Collectors.toList());
        }
        // 该人才库下未查询到数据，左侧列表不显示
        if (dynObjAllChild == null) {
            buildTreeListFilterEvent.addQFilter(new QFilter("id", "=", 0));
            return;
        }
        buildTreeFilter(buildTreeListFilterEvent, dynObjAllChild, hasPermTalentPoolIdList, talentPoolId, sTime);
    }

    /**
     * Intersects the sub pools with the permitted pools, loads their reserve rows and caches a
     * pool-to-candidate map for checkDataChanged. It then filters the list to candidates the user
     * may view under the data rule and toggles the remove button. Example: sub pools [A,B,C] with
     * permitted [A,C] give childIdList [A,C]. Reserve rows (A,1), (A,2) and (C,2) give the map
     * {A:[1,2], C:[2]} and idList [1,2,2].
     */
    private void buildTreeFilter(BuildTreeListFilterEvent buildTreeListFilterEvent, DynamicObject[] dynObjAllChild, List<Long> hasPermTalentPoolIdList, String talentPoolId, long sTime) {
        //当前树节点下有权限的人才库节点
        List<Long> childIdList = Lists.newArrayListWithCapacity(dynObjAllChild.length);
        for (DynamicObject dynamicObject : dynObjAllChild) {
            // A linear contains on the permitted list for each sub pool; the order of the sub-pool
            // array is preserved in childIdList.
            if (hasPermTalentPoolIdList.contains(dynamicObject.getLong("id"))) {
                childIdList.add(dynamicObject.getLong("id"));
            }
        }
        // 查询所选人才库下的所有人才 (有权限的人才库节点下的人才)
        DynamicObject[] stdReserveDys = TalentListDaoHelper.getInstance().getStdReserve(childIdList);
        // 有记录时输出记录数
        if (ObjectUtils.isNotEmpty(stdReserveDys)) {
            logger.info("TalentPoolListPlugin.buildTreeListFilter.dynamicObjects.length-{}", stdReserveDys.length);
        }
        // Each pool gets a key even when it has no reserve rows; such a pool maps to an empty
        // list.
        Map<Long, List<Long>> stdReserveMap = Maps.newHashMapWithExpectedSize(childIdList.size());
        for (Long poolId : childIdList) {
            stdReserveMap.put(poolId, Arrays.stream(stdReserveDys).filter(
                    dynamicObject -> dynamicObject.getLong("talentpool.id") == poolId
            ).map(dynamicObject -> dynamicObject.getLong("stdrsm.id")).collect(Collectors.toList()));
        }
        // Despite its key, this entry holds the serialized pool-to-candidate map. checkDataChanged
        // deserializes it to detect reserve rows that were removed after the list was built.
        getPageCache().put("currentNodeId", SerializationUtils.serializeToBase64(stdReserveMap));
        // Can hold the same candidate more than once when it sits in several pools, as in [1,2,2].
        List<Long> idList = Arrays.stream(stdReserveDys).map(dynamicObject -> dynamicObject.getLong("stdrsm.id")).collect(Collectors.toList());
        // 查询用户有权限的候选人id
        List<Long> hasPermStdRsmIdList = CheckPermissionHelper.getInstance().getHasPermStdRsm(idList);
        logger.info("TalentPoolListPlugin.buildTreeListFilter.hasPermStdRsmIdList.size->{}", hasPermStdRsmIdList.size());
        QFilter treeFilter = new QFilter("id", "in", hasPermStdRsmIdList);
        // 后台查询按查看标准简历，方案id
        String appId = BizAppServiceHelp.getAppIdByFormNum("tsirm_stdrsm");

        // 获得当前用户的数据规则
        QFilter dataRuleFilter = PermissionServiceHelper.getDataRule(RequestContext.get().getCurrUserId(), appId, "tsirm_stdrsm", "47150e89000000ac");
        // The data rule is ANDed onto the id filter, so a row must pass both the permitted-id list
        // and the user's data rule for "tsirm_stdrsm".
        treeFilter.and(dataRuleFilter);
        // 通过树节点带出的其有权限的人才库节点下的所有人才id
        buildTreeListFilterEvent.addQFilter(treeFilter);
        // The node id is parsed to a long and compared with the two allocated-pool constants. On
        // those nodes the remove button is hidden; on any other node it is shown again.
        if (ImmutableList.of(TSTPMTalentPoolConstants.ON_JOB_TP_ALLOCATED, TSTPMTalentPoolConstants.DIMI_TP_ALLOCATED)
                .contains(Long.parseLong(talentPoolId))) {
            // 人才库下的一级类别隐藏移除人才库按钮
            this.getView().setVisible(false, "removetalent");
        } else {
            this.getView().setVisible(true, "removetalent");
        }
        // The duration runs from the start of buildTreeListFilter, because sTime was passed in.
        long eTime = System.currentTimeMillis();
        logger.info("TalentPoolListPlugin.buildTreeListFilter.duration->{}", eTime - sTime);

    }

    /**
     * 设置列表的数据权限
     */
    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        logger.info("TalentPoolListPlugin.setFilter.start");
        long sTime = System.currentTimeMillis();
        //不做权限过滤
        setFilterEvent.setDataPermQFilters(new ArrayList<>());

        // The combined working-years filter cannot be queried as it is. The value of the first
        // such filter goes to AppFileListHelper, which sets the real conditions on the event.
        List<QFilter> filterList = setFilterEvent.getQFilters().stream().filter(qFilter -> AppFileListConstants.KEY_WORKINGYEARSCOMBO.equals(qFilter.getProperty())).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(filterList)) {
            AppFileListHelper.setWorkingYearsQFilterStdrsm(setFilterEvent, filterList.get(0).getValue().toString());
        }
        // Removal happens after the helper call, because the combo value is read from the filter
        // first. Every combo filter is removed, not only the first.
        setFilterEvent.getQFilters().removeIf(qFilter -> AppFileListConstants.KEY_WORKINGYEARSCOMBO.equals(qFilter.getProperty()));

        List<QFilter> oldFilters = setFilterEvent.getQFilters();
        List<QFilter> oldFilterNotNulls = new ArrayList<>();
        for (QFilter qFilter : oldFilters) {
            if (qFilter != null) {
                oldFilterNotNulls.add(qFilter);
            }
        }
        //排除黑名单状态信息，在黑名单打开普通列表也没黑名单数据
        String status = this.getView().getPageCache().get("OTHERS");
        if (!ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(status)) {
            // Outside the blacklist status, the main-org filter is replaced by a "datastatus !=
            // blacklist" condition, and rows are sorted by modification time, newest first.
            setFilterEvent.setMainOrgQFilter(new QFilter("datastatus", "!=", ResumeHisDataStatusEnum.BLACK_LIST.getStatus()));
            setFilterEvent.setOrderBy("modifytime desc");
        }
        Map<QFilter, QFilter> map = new HashMap<>(16);
        for (Map.Entry<QFilter, QFilter> entry : map.entrySet()) {
            setFilterEvent.getQFilters().remove(entry.getKey());
            QFilter value = entry.getValue();
            setFilterEvent.getQFilters().add(value);
        }
        // The base class runs last, so it sees the adjusted filters, order and empty permission
        // list.
        super.setFilter(setFilterEvent);
        long eTime = System.currentTimeMillis();
        logger.info("TalentPoolListPlugin.setFilter.duration->{}", eTime - sTime);
    }

    //设置首页跳转选择的控件值
    private void setHomePageJumpParam(FilterContainerInitArgs args) {
        // Applies home-page parameters: the custom parameter "combofield" holds an index into the
        // fast-filter columns, and "searchtext" becomes that column's default value. Lookup opens
        // skip this. For example, combofield "2" with searchtext "java" sets the third fast-filter
        // column's default to "java". A non-numeric or out-of-range index throws.
        ListShowParameter parameter = (ListShowParameter) this.getView().getFormShowParameter();
        if (parameter.isLookUp()) {
            return;
        }
        Map<String, Object> map = parameter.getCustomParams();
        if (map != null && map.size() > 0) {
            Object search = map.get("combofield");
            if (search == null) {
                return;
            }
            List<FilterColumn> fastFilterColumns = args.getFastFilterColumns();
            int index = Integer.parseInt(search.toString());
            fastFilterColumns.get(index).setDefaultValues(new Object[]{map.get("searchtext")});
        }
    }

    /**
     * 创建人才库树
     */
    private void createTalentTree(TreeView treeView) {
        // Builds the tree for this list's bill form id, hides the root, and focuses the first
        // child, which also becomes the current node. The root must have at least one child, or
        // get(0) throws.
        ListShowParameter formShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        TreeNode root = TalentListServiceHelper.getInstance().createTalentTree(formShowParameter.getBillFormId());
        this.getTreeModel().setRoot(root);
        // 隐藏根节点内容内容
        this.getTreeModel().setRootVisable(false);

        treeView.addNode(root);
        // 默认选中第一个节点
        treeView.focusNode(root.getChildren().get(0));
        IPageCache pageCache = this.getPageCache();
        // The root is stored as JSON under the tree control's key, in the same page cache that
        // search() hands to the tree search.
        pageCache.put(treeView.getKey(), SerializationUtils.toJsonString(root));
        // 顺表带出树节点id
        this.getTreeModel().setCurrentNodeId(root.getChildren().get(0).getId());
    }

    private void setListDataBlackListFlag() {
    }

    private void setBtnVisible(boolean flag) {
    }

    private void setBlackListBtnVisible(boolean flag) {
    }

    public void listRowDoubleClick(ListRowClickEvent evt) {
        // Opens the focused candidate on double click. This path checks record status and talent
        // authorization in openStdRsmDetails, but not the data-rule existence query used by the
        // fullname link.
        BillList billList = this.getView().getControl("billlistap");
        long candidateId = (Long) billList.getCurrentSelectedRowInfo().getPrimaryKeyValue();
        openStdRsmDetails(candidateId);
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancels the platform's own hyperlink handling first, so each field can decide below what
        // to open; fields not matched below open nothing.
        args.setCancel(true);
        IListView listView = (IListView) getView();
        // The primary key of the focused row is used as a string; each case parses or passes it as
        // it needs.
        String candidateId = listView.getFocusRowPkId().toString();
        Long.valueOf(Long.parseLong(candidateId));
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        switch (fieldName) {
            case "fullname":
                // The fullname link opens the resume only if a resume with this id exists and
                // passes the user's data rule for "tsirm_stdrsm"; otherwise an error is shown and
                // nothing opens.
                long resumeId = Long.parseLong(candidateId);
                String appId = BizAppServiceHelp.getAppIdByFormNum("tsirm_stdrsm");
                QFilter dataRuleFilter =
                        PermissionServiceHelper.getDataRule(RequestContext.get().getCurrUserId(), appId, "tsirm_stdrsm", "47150e89000000ac");
                boolean exists = StdRsmServiceHelper.isExists(
                        new QFilter[]{new QFilter("id", "=", resumeId).and(dataRuleFilter)});
                if (!exists) {
                    getView().showErrorNotification(ResManager.loadKDString("很抱歉，您没有[查看][标准简历]的数据规则权限，请联系管理员。",
                            "TalentPoolListPlugin_1", "tsc-tsirm-formplugin"));
                    args.setCancel(true);
                    return;
                }
                this.openStdRsmDetails(resumeId);
                break;
            case "positionnum":
                // The positionnum link opens the candidate's application positions; the
                // talentpoolnum link opens the pools the candidate is reserved in.
                this.showApplyPositionList(candidateId);
                break;
            case "talentpoolnum":
                this.showTalentPoolList(candidateId);
                break;
            default:
                break;
        }
    }

    /**
     * 打开标准简历详情界面
     *
     * @param candidateId 当前候选人id
     */
    private void openStdRsmDetails(long candidateId) {
        // The status comes from the page cache and is passed to the status query. No matching rows
        // means the candidate changed after the list was loaded, and the refresh tip is shown
        // instead.
        String status = this.getView().getPageCache().get("OTHERS");
        DynamicObject[] stdRsmStatusData = TalentListDaoHelper.getInstance().getStdRsmStatusData(candidateId, status);
        if (stdRsmStatusData != null && stdRsmStatusData.length > 0) {
            // 校验是否有标准简历权限
            if (CheckPermissionHelper.getInstance().isCurTalentAuth(candidateId)) {
                // The "fullname" action id makes closedCallBack refresh the current tree node when
                // the resume page closes.
                CloseCallBack closeCallBackSend = new CloseCallBack(this, "fullname");
                // 打开标准简历
                TalentListServiceHelper.getInstance().formShowCandidate(candidateId, getView(), closeCallBackSend);
            } else {
                this.getView().showErrorNotification(ResManager.loadKDString("您没有该候选人的查看权限。",
                        "TalentPoolListBtnPlugin_0", "tsc-tsirm-formplugin"));
            }
        }  else {
            this.showRefreshPageTips();
        }
    }

    private void openSusPhotoDetails(String candidateId) {
    }

    /**
     * @param evt
     * @desc:按钮点击事件监听
     */
    public void itemClick(ItemClickEvent evt) {
        // Only "tblrefresh" is handled, and it refreshes the current tree node. The node id must
        // have been set, which createTalentTree does when the tree is built.
        String itemKey = evt.getItemKey();
        if ("tblrefresh".equals(itemKey)) {
            // 刷新
            Object currentNodeId = getTreeModel().getCurrentNodeId();
            getTreeListView().refreshTreeNode(currentNodeId.toString());
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // Runs after an operation. The three list buttons open a picker, and the three "_right"
        // operations started by closedCallBack carry out the picked work. Failed results, or
        // results with error or validation info, stop here.
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        boolean success = afterDoOperationEventArgs.getOperationResult().isSuccess();
        if (!success) {
            return;
        }
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
        if (CollectionUtils.isNotEmpty(allErrorOrValidateInfo)) {
            // An operation that reports success but carries error or validation info shows the
            // result panel and opens no picker.
            this.getView().showOperationResult(operationResult);
            return;
        }
        // Primary keys are parsed through toString, so Integer and Long keys both become Long.
        List<Long> candidateIds = getSelectedRows()
                .stream()
                .map(row -> Long.parseLong(row.getPrimaryKeyValue().toString()))
                .collect(Collectors.toList());
        //获取列表按钮对应的右侧按钮
        String key = getKey(operateKey);
        if (HRStringUtils.isNotEmpty(key)) {
            handleOpButton(key, candidateIds);
            return;
        }
        // These keys come only from closedCallBack's invokeOperation. Their options carry
        // "actionId" and the picker's rows as JSON in "returnData".
        if ("storretotalentpool_right".equals(operateKey)
                || "removefromtalentpool_right".equals(operateKey)
                || "recommdtoposition_right".equals(operateKey)) {
            FormOperate formOperate = (FormOperate) afterDoOperationEventArgs.getSource();
            OperateOption option = formOperate.getOption();
            String actionId = option.getVariableValue("actionId");
            String returnData = option.getVariableValue("returnData");

            // The rows are rebuilt from JSON, which is why primary keys can come back as Integer
            // and are re-parsed through String later.
            ListSelectedRowCollection listSelectedRows = SerializationUtils.fromJsonString(returnData, ListSelectedRowCollection.class);
            // The action id is passed as both the action and the key; the "<>" branches of
            // closeCallBackSwitch use the key to choose between the save and remove pickers.
            closeCallBackSwitch(actionId, actionId, listSelectedRows);
            return;
        }
    }

    /**
     * 通过操作的key值获取列表上按钮的key值
     *
     * @param operateKey
     * @return
     */
    private String getKey(String operateKey) {
        //获取列表上按钮的key值，这里的key值是已知的，就直接在后台写死
        switch (operateKey) {
            case "storetotalentpool":
                //保存到人才库
                operateKey = "savetalent";
                break;
            case "removefromtalentpool":
                // 从人才库中删除
                operateKey = "removetalent";
                break;
            case "recommendtoposition":
                // 推荐至职位(确定按钮)
                operateKey = "selectposition";
                break;
            default:
                operateKey = "";
                break;
        }
        return operateKey;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Selected primary keys are read before any check; the list may be empty.
        List<Long> candidateIds = getSelectedRows()
                .stream()
                .map(row -> Long.parseLong(row.getPrimaryKeyValue().toString()))
                .collect(Collectors.toList());
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        String key = getKey(operateKey);
        //校验权限
        if (candidateIds.size() == 1 && HRStringUtils.isNotEmpty(key)) {
            boolean hasStdRsmViewPermission = StdRsmCommonService.getInstance().queryStdRsmViewPermission(candidateIds.get(0));
            if (!hasStdRsmViewPermission) {
                args.setCancel(true);
                getView().showErrorNotification(ResManager.loadKDString("您没有该候选人的查看权限。",
                        "TalentPoolListBtnPlugin_0", "tsc-tsirm-formplugin"));
                return;
            }
        }
        // An empty key falls through to default, so operations other than the three mapped ones
        // only reach the blacklist check below.
        switch (key) {
            case "savetalent":
            case "removetalent":
            case "selectposition":
                //判断选中行
                if (judgeIsSelectCandidate(candidateIds)) {
                    args.setCancel(true);
                    return;
                }
                //校验数据是否变化
                if (checkDataChanged(candidateIds)) {
                    args.setCancel(true);
                    return;
                }
                //推荐职位还需要校验许可
                if ("selectposition".equals(key)) {
                    if (checkDataChanged(candidateIds)) {
                        args.setCancel(true);
                        return;
                    }

                    // Recommending also needs a valid talent license; verifyCert shows its own
                    // message when it fails.
                    if (!verifyCert(candidateIds)) {
                        args.setCancel(true);
                        return;
                    }
                }
                break;

            case "tblrefresh":
                refreshChildViews();
                getTreeListView().refreshTreeNode(getTreeModel().getCurrentNodeId().toString());
                break;
            case "tblclose":
                getView().close();
                break;
            default:
                break;
        }
        // Runs after the switch for any mapped button operation whose selection makes
        // checkDelBlackPermission true. It shows the refresh tip but does not cancel the
        // operation.
        if (CheckPermissionHelper.getInstance().checkDelBlackPermission(candidateIds) && HRStringUtils.isNotEmpty(key)) {
            showRefreshPageTips();
        }
    }

    /**
     * 操作按钮切割方法
     *
     * @param key
     * @param candidateIds
     */
    private void handleOpButton(String key, List<Long> candidateIds) {
        // Hands the button key and selection on to buttonSwitch unchanged.
        buttonSwitch(key, candidateIds);
    }

    /**
     * 操作按钮切换方法
     *
     * @param key
     * @param candidateIds
     */
    private void buttonSwitch(String key, List<Long> candidateIds) {
        // Each of the three picker keys passes itself as both key and button number, so
        // judgeIsEjectTips caches that key and judgeSwitch opens the matching picker.
        switch (key) {
            case "savetalent":
                //保存到人才库
                judgeIsEjectTips(key, candidateIds, "savetalent");
                break;
            case "removetalent":
                //从人才库中删除
                judgeIsEjectTips(key, candidateIds, "removetalent");
                break;
            case "selectposition":
                //选择职位
                judgeIsEjectTips(key, candidateIds, "selectposition");
                break;
            case "tblrefresh":
                refreshChildViews();
                getTreeListView().refreshTreeNode(getTreeModel().getCurrentNodeId().toString());
                break;
            case "tblclose":
                getView().close();
                break;
            default:
                break;
        }
    }

    /**
     * 判断选中行数
     *
     * @param candidateIds
     * @return
     */
    private boolean judgeIsSelectCandidate(List<Long> candidateIds) {
        // Returns true, after showing a tip, when the selection is empty; true tells the caller to
        // stop.
        if (candidateIds.size() < 1) {
            getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。",
                    "TALENTLIST_9", "tsc-tsirm-formplugin"));
            return true;
        }
        return false;
    }

    /**
     * 判断选中行数
     *
     * @param candidateIds
     * @return
     */
    private boolean judgeIsSelectNumCandidate(List<Long> candidateIds) {
        // Returns true with a tip for 0 rows or for more than MAX_SELECT_QUA rows. For example,
        // 3001 rows gives true and 3000 rows gives false.
        if (candidateIds.size() < 1) {
            getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。",
                    "TALENTLIST_9", "tsc-tsirm-formplugin"));
            return true;
        }
        if (candidateIds.size() > MAX_SELECT_QUA) {
            getView().showTipNotification(ResManager.loadKDString("最多可选择3000条数据执行。",
                    "TALENTLIST_21", "tsc-tsirm-formplugin"));
            return true;
        }
        return false;
    }

    private boolean judgeSelectNumShareCandidate(List<Long> candidateIds) {
        // Same as judgeIsSelectNumCandidate, but with the limit MAX_SELECT_SHARE, which is
        // formatted into the message with Locale.ROOT.
        if (candidateIds.size() < 1) {
            getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。",
                    "TALENTLIST_9", "tsc-tsirm-formplugin"));
            return true;
        }

        if (candidateIds.size() > MAX_SELECT_SHARE) {
            getView().showTipNotification(String.format(Locale.ROOT, ResManager.loadKDString("最多可选择%s条数据执行。",
                    "TALENTLIST_24", "tsc-tsirm-formplugin"), MAX_SELECT_SHARE));
            return true;
        }
        return false;
    }

    /**
     * 缓存选中数据并打开对应的选择弹窗
     *
     * @param key
     * @param candidateIds
     * @param btnNum
     */
    private void judgeIsEjectTips(String key, List<Long> candidateIds, String btnNum) {
        // The key and the base64-serialized selection are cached before the picker opens;
        // getPageJurisData reads "cacheString" back for the "<>" paths.
        getView().getPageCache().put("key", key);
        String cacheString = SerializationUtils.serializeToBase64(candidateIds);
        getView().getPageCache().put("cacheString", cacheString);
        judgeSwitch(btnNum, candidateIds, key);

    }

    /**
     * 按钮分支方法
     *
     * @param btnNum
     * @param candidateIds
     * @param key
     */
    private void judgeSwitch(String btnNum, List<Long> candidateIds, String key) {
        // Save and remove both open the talent-pool picker, with the key deciding which one;
        // "selectposition" opens the position picker, and other values do nothing.
        switch (btnNum) {
            case "savetalent":
            case "removetalent":
                selectTalentPool(key, candidateIds);
                break;
            case "selectposition":
                selectPositions(candidateIds);
                break;
            default:
                break;
        }
    }

    /**
     * 校验租户是否已购买人才许可证
     *
     * @param candidateIds
     * @return
     */
    private boolean verifyCert(List<Long> candidateIds) {
        // A single candidate is checked through CertService with this view. For several
        // candidates, resume ids are mapped to person ids, converted to pids and checked together.
        // Only the FORBIDDEN info type returns false, after an error is shown; any other info type
        // returns true.
        boolean result = true;
        if (candidateIds.size() == 1) {
            return CertService.getInstance().verifyCertByPid(candidateIds.get(0), this.getView());
        }
        Map<Long, DynamicObject> personIdStdRsmMaq = StdRsmCommonService.getInstance().getPersonIdByStdRsmIds(candidateIds);
        logger.info("TalentPoolListPlugin.verifyCert.personIdStdRsmMaq->{}", personIdStdRsmMaq);
        // Person ids come from the map's keys, so a person linked to several selected resumes is
        // counted once.
        List<Long> personIdListAll = new ArrayList<>(personIdStdRsmMaq.size());
        personIdListAll.addAll(personIdStdRsmMaq.keySet());
        Map<String, Object> verifyCertMap = TSIRMCertCommonHelper.verifyCertByPid("2+TXFE9NU13A", "tsirm_stdrsm", HRUserService.getPersonPid(personIdListAll));
        logger.info("TalentPoolListPlugin.verifyCert.verifyCertMap->{}", verifyCertMap);
        // The result must contain a "DATA" map with an "infoType" entry; this method reads it
        // without a null check.
        Map<String, String> data = (Map<String, String>) verifyCertMap.get("DATA");
        String infoType = data.get("infoType");
        // 许可禁止使用时提示并返回 false
        if (HRCertPromptInfoTypeEnum.FORBIDDEN.getName().equals(infoType)) {
            result = false;
            getView().showErrorNotification(ResManager.loadKDString("许可占用数量已超过购买数量上限，系统功能限制使用，请联系系统管理员补充许可购买数量。", "CandidateDetailPagePlugin_18", "tsc-tsirm-formplugin"));
        }
        return result;
    }


    private void getPageJurisData(List<Long> candidateIds, List<Long> listWithoutDuplicates) {
        // Both cache entries must hold base64-serialized collections of Long; their contents are
        // appended to the lists the caller passes in.
        String cacheString = getView().getPageCache().get("cacheString");
        String cacheEffString = getView().getPageCache().get("cacheEffString");
        candidateIds.addAll((Collection<Long>) SerializationUtils.deSerializeFromBase64(cacheString));
        listWithoutDuplicates.addAll((Collection<Long>) SerializationUtils.deSerializeFromBase64(cacheEffString));
    }

    /**
     * 保存到人才选择弹窗--根据权限，明细状态等条件过滤，可点击确定按钮
     *
     * @param key
     * @param listWithoutDuplicates
     */
    private void selectTalentPool(String key, List<Long> listWithoutDuplicates) {
        //将原本的candiateIds存到缓存，用于关闭回调后的业务处理
        getPageCache().put(CANDIDATEIDSWITHRIGHTS, listWithoutDuplicates.toString().replaceAll("\\[|\\]", ""));

        ListShowParameter listShowParameter = new ListShowParameter();
        ListShowParameter formShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        String formId = formShowParameter.getBillFormId();
        // The on-job list opens the on-job pool management list; every other bill form id opens
        // the dimission one.
        if ("tsirm_stdrsm_onjob".equals(formId)) {
            listShowParameter.setBillFormId("tsirm_talentpoolmgt_onjob");
            listShowParameter.setCustomParam("formId", "tsirm_talentpoolmgt_onjob");
        } else {
            listShowParameter.setBillFormId("tsirm_talentpoolmgt_dimi");
            listShowParameter.setCustomParam("formId", "tsirm_talentpoolmgt_dimi");
        }
        StyleCss css = new StyleCss();
        css.setWidth("960px");
        css.setHeight("580px");
        listShowParameter.getOpenStyle().setInlineStyleCss(css);
        listShowParameter.setShowTitle(false);
        // The picker opens as a modal lookup list at 960 by 580 pixels without a title, and
        // "pageNumber" tells it the source form is the standard resume.
        listShowParameter.setLookUp(true);
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        listShowParameter.setCustomParam("pageNumber", "tsirm_stdrsm");

        // "savetalent" opens the reserve tree picker with its permission item and a "savetalent"
        // callback; any other key opens the remove picker.
        if (HRStringUtils.equals(key, "savetalent")) {
            //将权限id传到人才库列表树，在那边作为缓存传递到后续页面
            listShowParameter.setFormId("tsirm_talenttreelistf7");
            listShowParameter.setCustomParam("permissionItem", "1Y+/5TTR4HPX");
            listShowParameter.setCaption(ResManager.loadKDString("储备到人才库", "TALENTLIST_12", "tsc-tsirm-formplugin"));
            //关闭后返回所选的人才库id
            listShowParameter.setCloseCallBack(new CloseCallBack(this, "savetalent"));
        } else {
            listShowParameter.setFormId("tsirm_talenttreef7_remove");
            listShowParameter.setBillFormId("tsirm_talentpoolmg_f7");
            listShowParameter.setCustomParam("containLower", "0");
            //将权限id传到人才库列表树，在那边作为缓存传递到后续页面
            listShowParameter.setCustomParam("permissionItem", "2/57Q834RUB4");
            listShowParameter.setCaption(ResManager.loadKDString("移除人才库", "TALENTLIST_13", "tsc-tsirm-formplugin"));
            // 构造所有合并简历的id
            List<Long> repeatIds = StandardResumeDataHelper.getMergeStdIds(listWithoutDuplicates);
            listWithoutDuplicates.addAll(repeatIds);
            // 查询候选人储备人才库
            Set<Long> talentPoolIds = TalentPoolFunHelper.queryTalentPoolIds(listWithoutDuplicates);
            //移除人才库时，人才库列表只展示该候选人的人才库
            QFilter qFilter = new QFilter("id", "in", talentPoolIds);
            listShowParameter.getListFilterParameter().setFilter(qFilter);
            listShowParameter.setCloseCallBack(new CloseCallBack(this, "removetalent"));
        }
        // Marks the picker as having rights before it is shown.
        listShowParameter.setHasRight(Boolean.TRUE);
        this.getView().showForm(listShowParameter);
    }


    /**
     * 选择职位界面
     *
     * @param listWithoutDuplicates
     */
    private void selectPositions(List<Long> listWithoutDuplicates) {
        //将原本的candiateIds存到缓存，用于推荐职位时使用
        getPageCache().put(CANDIDATEIDSWITHRIGHTS, listWithoutDuplicates.toString().replaceAll("\\[|\\]", ""));

        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId("tsirm_position_f7view");
        listShowParameter.setFormId("tsirm_positionlistf7");
        StyleCss css = new StyleCss();
        css.setWidth("960px");
        css.setHeight("580px");
        listShowParameter.getOpenStyle().setInlineStyleCss(css);
        listShowParameter.setShowTitle(false);
        listShowParameter.setLookUp(true);
        List<QFilter> qFilterList = new ArrayList<>(1);
        QFilter statusFilter = new QFilter("positionstatus", "in", new String[]{"A", "C"});
        qFilterList.add(statusFilter);
        // 过滤已停用/关闭的职位
        listShowParameter.getListFilterParameter().setQFilters(qFilterList);
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // Closing the position picker returns to closedCallBack under the action id
        // "selectposition".
        listShowParameter.setCloseCallBack(new CloseCallBack(this, "selectposition"));
        this.getView().showForm(listShowParameter);
    }

    /**
     * 弹窗关闭回调
     *
     * @param closedCallBackEvent
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Converts the picker's action id into its "_right" operation and runs it with the
        // returned rows, so the work flows back through afterDoOperation. For example, closing the
        // save picker with two rows invokes "storretotalentpool_right" with the rows as JSON and
        // actionId "savetalent". Invite and fullname closes only refresh the current node.
        super.closedCallBack(closedCallBackEvent);
        Object returnData = closedCallBackEvent.getReturnData();
        String actionId = closedCallBackEvent.getActionId();
        String operateKey;
        //转化按钮的标识
        switch (actionId) {
            case "savetalent":
                operateKey = "storretotalentpool_right";
                break;
            case "removetalent":
                operateKey = "removefromtalentpool_right";
                break;
            case "selectposition":
                operateKey = "recommdtoposition_right";
                break;
            default:
                operateKey = "";
                break;
        }
        switch (actionId) {
            case "btn_invite":
            case "btn_invitedelivery":
            case "fullname":
                getTreeListView().refreshTreeNode(getTreeModel().getCurrentNodeId().toString());
                break;
            default:
                break;
        }
        // An empty return, such as a picker closed without a choice, stops here and invokes no
        // operation.
        if (HRObjectUtils.isEmpty(returnData)) {
            return;
        }
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("returnData", SerializationUtils.toJsonString(returnData));
        operateOption.setVariableValue("actionId", actionId);
        // The operation key comes from the first switch; action ids outside the three picker ids
        // leave it as "".
        this.getView().invokeOperation(operateKey, operateOption);
    }

    /**
     * 切换方法
     */
    private void closeCallBackSwitch(String actionId, String key, Object returnData) {
        // Both lists start empty and are filled only in the "<>" branches from the page cache.
        List<Long> candidateIds = new ArrayList<>();
        List<Long> listWithoutDuplicates = new ArrayList<>();
        switch (actionId) {
            // Save and remove write the reserve records and then refresh the current node, so the
            // list reflects the new pool membership.
            case "savetalent":
            case "removetalent":
                operateReserveRecord(actionId, returnData);
                getTreeListView().refreshTreeNode(getTreeModel().getCurrentNodeId().toString());
                break;
            case "selectposition":
                recommend2Position(returnData);
                getTreeListView().refreshTreeNode(getTreeModel().getCurrentNodeId().toString());
                break;
            // These variants write nothing; they reopen the matching picker using the ids cached
            // under "cacheEffString".
            case "savetalent<>":
            case "removetalent<>":
                getPageJurisData(candidateIds, listWithoutDuplicates);
                selectTalentPool(key, listWithoutDuplicates);
                break;
            case "selectposition<>":
                getPageJurisData(candidateIds, listWithoutDuplicates);
                selectPositions(listWithoutDuplicates);
                break;
            default:
                break;
        }
    }

    /**
     * 刷新缓存中记录的子页面
     */
    private void refreshChildViews() {
        // "childpages" holds a JSON map whose values are child page ids. Each page still open is
        // refreshed, and sendFormAction pushes its refresh to the client; pages that are no longer
        // found are skipped.
        String childPageStr = getView().getPageCache().get("childpages");
        if (HRStringUtils.isNotEmpty(childPageStr)) {
            Map<String, String> childPages = SerializationUtils.fromJsonString(childPageStr, Map.class);
            for (String childPageId : childPages.values()) {
                IFormView view = getView().getView(childPageId);
                if (view != null) {
                    view.invokeOperation("refresh");
                    getView().sendFormAction(view);
                }
            }
        }
    }


    /**
     * 弹窗选择人才库后，保存/删除 人才库中人才库记录
     *
     * @param actionId
     * @param returnData
     */
    private void operateReserveRecord(String actionId, Object returnData) {
        // 根据列表类型确定待分配人才库
        ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        // The allocated pool depends on the list type, on-job or dimission; any other bill form id
        // leaves it at 0.
        String billFormId = listShowParameter.getBillFormId();
        Long allocatedTPId = 0L;
        if ("tsirm_stdrsm_onjob".equals(billFormId)) {
            allocatedTPId = TSTPMTalentPoolConstants.ON_JOB_TP_ALLOCATED;
        } else if ("tsirm_stdrsm_dimi".equals(billFormId)) {
            allocatedTPId = TSTPMTalentPoolConstants.DIMI_TP_ALLOCATED;
        }
        // 获取之前缓存的候选人id参数
        String candidateIdsWithRightsStr = getPageCache().get(CANDIDATEIDSWITHRIGHTS);
        // No cached candidate ids means nothing to do; the method returns without a message.
        if (HRStringUtils.isEmpty(candidateIdsWithRightsStr)) {
            return;
        }
        List<Long> candidateIds = TalentListFunService.stringToLongList(candidateIdsWithRightsStr);
        // 目标人才库列表
        ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection) returnData;
        List<Long> talentPoolIds = new ArrayList<>(listSelectedRows.size());
        for (ListSelectedRow listSelectedRow : listSelectedRows) {
            // The rows come back through JSON, which reads an id within int range as Integer.
            Long talentPoolId = Long.valueOf(String.valueOf(listSelectedRow.getPrimaryKeyValue()));
            talentPoolIds.add(talentPoolId);
        }
        // 总处理记录数
        int totalCount = talentPoolIds.size() * candidateIds.size();
        // If any cached candidate is no longer viewable by the user, the whole action is refused
        // with a refresh message.
        boolean changeWithDataPermisson = isChangeWithDataPermisson(candidateIds);
        if (changeWithDataPermisson) {
            this.getView().showErrorNotification(ResManager.loadKDString("人才库列表数据权限发生变化，请刷新后重试。",
                    "TALENTLIST_23", "tsc-tsirm-formplugin"));
            return;
        }
        //提交的时候再次判断数据是否变化
        if ("savetalent".equals(actionId)) {
            if (checkDataChanged(candidateIds)) {
                return;
            }
        }
        List<Long> notExistsIds = TalentPoolMgtHelper.getInstance().getNotExistsIds(talentPoolIds);
        // The action stops only when every picked pool is gone. When some remain, the deleted ids
        // are passed on and reported in the result messages.
        if (notExistsIds.size() == talentPoolIds.size()) {
            getView().showErrorNotification(ResManager.loadKDString("所选人才库已被删除，请联系管理员。",
                    "TALENTLIST_22", "tsc-tsirm-formplugin"));
            return;
        }

        // The form id comes from this list's own custom parameter "formId" and is passed to the
        // save operation's options.
        String formId = (String) getView().getFormShowParameter().getCustomParam("formId");
        opSwitch(actionId, allocatedTPId, talentPoolIds, candidateIds, formId, totalCount, notExistsIds);
    }

    /**
     * 操作类型分支
     *
     * @param actionId
     * @param allocatedTPId
     * @param talentPoolIds
     * @param candidateIds
     * @param formId
     * @param totalCount
     * @param notExistsIds
     */
    private void opSwitch(String actionId, Long allocatedTPId, List<Long> talentPoolIds,
                          List<Long> candidateIds, String formId,
                          int totalCount, List<Long> notExistsIds) {
        // Routes the action to saveRecord or removeRecord; any other action id does nothing.
        switch (actionId) {
            case "savetalent":
                saveRecord(talentPoolIds, candidateIds, formId, totalCount, notExistsIds, allocatedTPId);
                break;
            case "removetalent":
                removeRecord(talentPoolIds, candidateIds, totalCount, notExistsIds, allocatedTPId);
                break;
            default:
                break;
        }
    }

    /**
     * 从人才库中删除
     *
     * @param talentPoolIds
     * @param candidateIds
     * @param totalCount
     */
    private void removeRecord(List<Long> talentPoolIds, List<Long> candidateIds, int totalCount,
                              List<Long> notExistsIds, Long allocatedTPId) {

        // 移除时被忽略的记录数
        int removeIgnoreNum = TalentListFunService.getRemoveTalentPoolNum(talentPoolIds, candidateIds);

        // 筛选出满足条件的记录并且将其删除
        DynamicObject[] reserveRecordDtArrays = TalentListFunService.removeReserveRecord(talentPoolIds, candidateIds);

        // 离职员工只能移动到离职储备人才库
        List<Long> stdRsmIdList = Arrays.stream(reserveRecordDtArrays).map(dynamicObject -> dynamicObject.getLong("stdrsm_id")).collect(Collectors.toList());
        // Loads the employee id of each resume whose record was removed. When none is found, a
        // failure notice is shown and the method returns before the dimission-pool and
        // unclassified steps.
        DynamicObject[] stdRsmDys = StandardResumeDataHelper.batchQuerySelectFieldsyById(stdRsmIdList, "empid");
        if (null == stdRsmDys || stdRsmDys.length == 0) {
            TalentListFunService.showPageNotification(this.getView(), false, "removetalent");
            return;
        }
        // When a resume id appears twice, the first employee id is kept.
        Map<Long, Long> stdIdMapEmpId = Arrays.stream(stdRsmDys).collect(Collectors.toMap(dynamic -> dynamic.getLong("id"), dynamic -> dynamic.getLong("empid"), (v1, v2) -> v1));
        List<Long> empIdList = Arrays.stream(stdRsmDys).map(dynamic -> dynamic.getLong("empid")).collect(Collectors.toList());
        Map<Long, DynamicObject> result = BizHRPIEmployeeService.getEmployeeStatus(empIdList);
        Arrays.stream(reserveRecordDtArrays).forEach(dynamicObject -> {
            Long stdRsmId = dynamicObject.getLong("stdrsm_id");
            Long empId = stdIdMapEmpId.get(stdRsmId);
            DynamicObject empDynamic = result.get(empId);
            // A resume counts as out of work when its employee has no status record, or when the
            // status field equals the fixed value 1020. Such a resume gets a reserve record in the
            // dimission allocated pool.
            boolean isOutWork = null == empDynamic || empDynamic.getLong("labrelstatusprd_id") == Long.parseLong("1020");
            if (isOutWork) {
                TalentListFunService.saveOneReserveRecord(stdRsmId, TSTPMTalentPoolConstants.DIMI_TP_ALLOCATED);
            }
        });
        // For example, 6 pairs with 4 removed and 1 ignored give 1 error. With more than one pair,
        // that shows the detailed result dialog instead of the success notice.
        int errorCount = totalCount - reserveRecordDtArrays.length - removeIgnoreNum;
        if (totalCount > 1) {
            /*
             * 错误数大于0,显示操作结果,否则提示成功
             */
            if (errorCount > 0) {
                removeShow(reserveRecordDtArrays, notExistsIds, candidateIds, totalCount, removeIgnoreNum);
            } else {
                TalentListFunService.showPageNotification(this.getView(), true, "removetalent");
            }
        } else {
            // With a single pair, the notice reports success only when no error remains.
            TalentListFunService.showPageNotification(this.getView(), errorCount > 0 ? false : true, "removetalent");
        }
        // Candidates left without any reserve after the removal go into the allocated pool for
        // this list type.
        List<Long> unClassifiedCandidateIds = TalentPoolFunHelper.queryCandidateReserve(candidateIds);
        if (!kd.bos.orm.util.CollectionUtils.isEmpty(unClassifiedCandidateIds)) {
            TalentListFunService.saveCandidate2UnClassFy(unClassifiedCandidateIds, allocatedTPId);
        }
    }

    private void removeShow(DynamicObject[] reserveRecordDtArrays, List<Long> notExistsIds, List<Long> candidateIds, int totalCount, int removeIgnoreNum) {
        Map<String, String> returnMap = TalentListFunService.showRemoveTalentPoolMessage(reserveRecordDtArrays, notExistsIds, candidateIds, totalCount, removeIgnoreNum);
        // An empty message map shows nothing.
        if (returnMap.isEmpty()) {
            return;
        }
        FormShowParameter formShowParameter = GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(
                returnMap.get("titleMsg"), returnMap.get("errorMsgTotal"), false);
        this.getView().showForm(formShowParameter);
    }

    /**
     * 保存到人才库
     *
     * @param talentPoolIds
     * @param candidateIds
     * @param formId
     * @param totalCount
     */
    private void saveRecord(List<Long> talentPoolIds,
                            List<Long> candidateIds, String formId,
                            int totalCount, List<Long> notExistsIds, Long allocatedTPId) {

        //只针对当前用户具有createReserve储备的权限的人才库，对于没有权限的，其将被忽略
        DynamicObject[] addReserveDtArrays = TalentListFunService.saveReserveRecord(talentPoolIds, candidateIds);
        // When no reserve record is built, for example because the user has no reserve rights on
        // any picked pool, the method returns without a notice.
        if (HRArrayUtils.isEmpty(addReserveDtArrays)) {
            return;
        }
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("formId", formId);
        // Saves through the "save" operation of "tsirm_reservere", with the list's form id in the
        // options, so its validations run.
        OperationResult addOperationResult = SaveServiceHelper.saveOperate("save", "tsirm_reservere", addReserveDtArrays, operateOption);

        //更新人才明细表上对应的人才库字段值
        StandardResumeDataHelper.updateStdRsmTalentPool(candidateIds);
        int errorCount = addOperationResult.getValidateResult().errorSize();
        if (totalCount > 1) {
            /*
             * 错误数量大于0,显示保存人才库结果,否则提示成功
             */
            if (errorCount > 0 || notExistsIds.size() > 0) {
                showReserveRecordMessage(addReserveDtArrays, addOperationResult, talentPoolIds, notExistsIds, candidateIds);
            } else {
                TalentListFunService.showPageNotification(this.getView(), true, "savetalent");
            }
        } else {
            /*
             * 错误数量大于0,显示第一条错误信息,否则提示成功
             */
            if (errorCount > 0) {
                List<IOperateInfo> allErrorOrValidateInfo = addOperationResult.getAllErrorOrValidateInfo();
                // With a single pair, only the first error or validation message is shown.
                String message = allErrorOrValidateInfo.get(0).getMessage();
                this.getView().showErrorNotification(message);
            } else {
                TalentListFunService.showPageNotification(this.getView(), true, "savetalent");
            }
        }
        //更新候选人最近修改时间
        StandardResumeDataHelper.updateModifyTime(candidateIds);
        // 保存成功后删除未分类人才库中对应人才
        if (CollectionUtils.isNotEmpty(addOperationResult.getSuccessPkIds())) {
            List<Long> unClassifiedCTalentPools = new ArrayList<>(1);
            unClassifiedCTalentPools.add(allocatedTPId);
            TalentListFunService.removeReserveRecord(unClassifiedCTalentPools, candidateIds);
        }
        // The operation log takes both the built records and the save result.
        TalentPoolOperateRecordService.getInstance().reserveOpRecord(addReserveDtArrays, addOperationResult);
    }

    /**
     * 储备之前校验
     *
     * @param candidateIds
     * @return
     */
    private boolean checkDataChanged(List<Long> candidateIds) {
        // Returns true, after showing an error, when a selected candidate the cache placed in a
        // pool no longer has a reserve row there. For example, cache {A:[1,2]}, selection [2] and
        // current rows holding only (A,1) give true. Without a cached map it returns false.
        AtomicBoolean isDataChange = new AtomicBoolean(false);
        if (!StringUtil.isEmpty(getPageCache().get("currentNodeId"))) {
            Map<Long, List<Long>> stdReserveMap =
                    (Map<Long, List<Long>>) SerializationUtils.deSerializeFromBase64(getPageCache().get("currentNodeId"));
            Set<Long> talentPoolIdSet = stdReserveMap.keySet();
            // Current reserve rows for all cached pools are loaded once and shared by every check
            // below.
            DynamicObject[] reserveDts = TalentPoolFunHelper.queryReserveDtArrays(new ArrayList<>(talentPoolIdSet));
            stdReserveMap.forEach((key, value) -> {
                List<Long> stdRsmList = stdReserveMap.get(key);
                for (Long stdRsmId : candidateIds) {
                    ifChange(key, stdRsmList, stdRsmId, reserveDts, isDataChange);
                    boolean b = isDataChange.get();
                    if (b) {
                        // This return ends only the current pool's loop; forEach then goes on to
                        // the next pool.
                        return;
                    }
                }
            });
        }
        return isDataChange.get();
    }

    private void ifChange(Long key, List<Long> stdRsmList, Long stdRsmId, DynamicObject[] reserveDts, AtomicBoolean isDataChange) {
        // Candidates the cache did not place in this pool are skipped, so only removed memberships
        // count as changes.
        if (stdRsmList.contains(stdRsmId)) {
            // getLong returns a primitive, so the Long ids are unboxed and compared by value.
            boolean existsReserve = Arrays.stream(reserveDts).anyMatch(reserveDy -> stdRsmId == reserveDy.getLong("stdrsm.id") && key.longValue() == reserveDy.getLong("talentpool.id"));
            if (!existsReserve) {
                isDataChange.set(true);
                this.getView().showErrorNotification(ResManager.loadKDString("人才库列表数据发生变化，请刷新后重试。",
                        "TALENTLIST_23", "tsc-tsirm-formplugin"));
            }
        }
    }

    /**
     * 显示操作结果
     *
     * @param reserveDtArrays
     * @param operationResult
     */
    private void showReserveRecordMessage(DynamicObject[] reserveDtArrays, OperationResult operationResult, List<Long> talentPoolIds, List<Long> notExistsIds, List<Long> candidateIds) {
        // The helper builds the title and the total error text; an empty map shows nothing.
        Map<String, String> returnMap = TalentListFunService.showReserveRecordMessageTalentPool(reserveDtArrays, operationResult, talentPoolIds, notExistsIds, candidateIds);
        if (returnMap.isEmpty()) {
            return;
        }
        FormShowParameter formShowParameter = GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(
                returnMap.get("titleMsg"), returnMap.get("errorMsgTotal"), false);
        this.getView().showForm(formShowParameter);
    }


    /**
     * 推荐职位
     *
     * @param returnData
     */
    private void recommend2Position(Object returnData) {
        // 获取之前缓存的候选人id参数
        String candidateIdsWithRightsStr = getPageCache().get(CANDIDATEIDSWITHRIGHTS);
        // Reads the ids cached by selectPositions; without them, nothing is recommended.
        if (HRStringUtils.isEmpty(candidateIdsWithRightsStr)) {
            return;
        }
        List<Long> candidateIds = TalentListFunService.stringToLongList(candidateIdsWithRightsStr);
        // 目标职位列表
        ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection) returnData;
        List<Long> positionIds = new ArrayList<>(listSelectedRows.size());
        for (ListSelectedRow listSelectedRow : listSelectedRows) {
            // The rows come back through JSON, which reads an id within int range as Integer.
            Long positionId = Long.valueOf(String.valueOf(listSelectedRow.getPrimaryKeyValue()));
            positionIds.add(positionId);
        }
        //提交的时候再次判断数据是否变化
        if (checkDataChanged(candidateIds)) {
            return;
        }
        //校验许可
        if (!verifyCert(candidateIds)) {
            return;
        }

        TalentPoolFallMessage talentPoolFallMessage = TalentListFunService.saveAppFile(candidateIds, positionIds);

        // A success flag shows the title as a success notice. On failure without detail text, the
        // title is shown as an error; with detail text, the operation-result dialog opens.
        if (talentPoolFallMessage.getFlag()) {
            this.getView().showSuccessNotification(talentPoolFallMessage.getTitleMsg());
        } else {
            if (HRStringUtils.isEmpty(talentPoolFallMessage.getErrorMsgTotal())) {
                this.getView().showErrorNotification(talentPoolFallMessage.getTitleMsg());
            } else {
                FormShowParameter formShowParameter = GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(
                        talentPoolFallMessage.getTitleMsg(), talentPoolFallMessage.getErrorMsgTotal(), false);
                this.getView().showForm(formShowParameter);
            }

        }
    }

    /**
     * 显示候选人应聘职位记录
     *
     * @param candidateId 当前候选人id
     */
    private void showApplyPositionList(String candidateId) {
        // Nothing opens when the candidate cannot be loaded.
        DynamicObject candidateDt = TalentPoolFunHelper.queryCandidateNumber(candidateId);
        if (HRObjectUtils.isEmpty(candidateDt)) {
            return;
        }
        FormShowParameter listShowParameter = new FormShowParameter();
        listShowParameter.setFormId("tsirm_talentpositionlist");
        String fullName = candidateDt.getString("fullname");
        // Names of 40 or more characters are cut to 40, so a 40-character name is unchanged and a
        // 52-character name loses its last 12 characters.
        if (fullName.length() >= FULLNAMEMAXLENGTG) {
            fullName = fullName.substring(0, FULLNAMEMAXLENGTG);
        }
        listShowParameter.setCaption(fullName + "-" + ResManager.loadKDString("应聘职位",
                "TALENTLIST_7", "tsc-tsirm-formplugin"));
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        StyleCss css = new StyleCss();
        css.setWidth("960px");
        css.setHeight("580px");
        listShowParameter.getOpenStyle().setInlineStyleCss(css);
        // The candidate id is passed as a Long here, while showTalentPoolList passes it as the
        // original string.
        listShowParameter.setCustomParam("id", Long.valueOf(candidateId));
        this.getView().showForm(listShowParameter);
    }

    /**
     * 显示候选人所属人才库记录
     *
     * @param candidateId 当前候选人id
     */
    private void showTalentPoolList(String candidateId) {
        // Same lookup and name cut as showApplyPositionList, but it opens the reserve-record page.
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
        showParameter.setCaption(fullName + "-" + ResManager.loadKDString("储备人才库",
                "TALENTLIST_8", "tsc-tsirm-formplugin"));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("id", candidateId);
        StyleCss css = new StyleCss();
        css.setWidth("960px");
        css.setHeight("580px");
        showParameter.getOpenStyle().setInlineStyleCss(css);
        this.getView().showForm(showParameter);
    }

    private void showRefreshPageTips() {
        // Shared message for a candidate whose data changed after the list was loaded.
        this.getView().showErrorNotification(TSCBaseKDString.dataChangedTip());
    }

    /**
     * 操作方法权限校验
     *
     * @param stdRsmIdList
     * @return
     */
    private boolean isChangeWithDataPermisson(List<Long> stdRsmIdList) {
        // Returns true when any candidate's view permission is now false; an empty map returns
        // false.
        Map<Long, Boolean> longBooleanMap = StdRsmCommonService.getInstance().queryStdRsmViewPermission(stdRsmIdList);
        AtomicBoolean isChange = new AtomicBoolean(false);
        longBooleanMap.forEach((key, value) -> {
            if (!value) {
                //来判断数据权限是否是从有权限变成无权限的
                isChange.set(true);
            }
        });
        return isChange.get();
    }

    @Override
    public void packageData(PackageDataEvent e) {
        // Only the "workingyear" column is reformatted, using the integer in "workingyears"; other
        // columns keep their values.
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        String fieldKey = columnDesc.getFieldKey();
        DynamicObject rowData = e.getRowData();
        if ("workingyear".equals(fieldKey)) {
            e.setFormatValue(ResumeAnalysisHelper.getWorkYearShow(rowData.getInt("workingyears")));
        }
    }
}
