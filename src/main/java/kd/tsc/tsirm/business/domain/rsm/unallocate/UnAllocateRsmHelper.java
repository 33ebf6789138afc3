/*
 * Queries and page actions for the pending-resume list: resumes that have a delivery record and
 * are not referenced by any application file. It builds list filters for the pending set, labels
 * and contacts, and reports blacklisted or deleted standard resumes in a selection. It also opens
 * the assign-position and talent-pool dialogs, whose results handleClosedCallback processes.
 * validateTalentRight stores the selected ids in the page cache, and handleClosedCallback reads
 * them back. That path only runs when the operateKey is "savetalent".
 */
package kd.tsc.tsirm.business.domain.rsm.unallocate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.BlacklistHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentListFunService;

/**
 * 待分配简历：已投递、还没有分配到职位（没有应聘档案）的应聘简历。
 */
public class UnAllocateRsmHelper {

    private static final String ENTITY_RSM = "tsirm_srrsm";

    private static final String PROJECT = "tsc-tsirm-business";

    /**
     * 待分配简历的条件：有投递记录，且不是任何应聘档案的应聘简历。
     */
    public static QFilter getUnAllocatedQFilter() {
        // Reads the appres of every application file, since a resume referenced by any one of them
        // counts as allocated.
        List<Long> allocatedRsmIds = Arrays.stream(new HRBaseServiceHelper("tsirm_appfilemdl").queryOriginalArray("appres", new QFilter[0]))
                .map(appFile -> appFile.getLong("appres"))
                .collect(Collectors.toList());
        // If files reference resumes 1 and 2, then resume 3 with a delivery is pending and resume
        // 4 without a delivery is not.
        return new QFilter("delivery", "is not null", null).and(new QFilter("id", "not in", allocatedRsmIds));
    }

    /**
     * 待分配简历的数量。
     */
    public static int getUnAllocatedRsmNum() {
        // The count is taken as the length of the array of matching ids.
        return new HRBaseServiceHelper(ENTITY_RSM).queryOriginalArray("id", new QFilter[] {getUnAllocatedQFilter()}).length;
    }

    /**
     * 应聘简历中，其标准简历在黑名单中的简历 id。
     */
    public static Set<Long> getBlackListSet(List<Long> rsmIds) {
        // Each resume's standard resume is checked one by one. Ids that match no resume are left
        // out of the set.
        return Arrays.stream(new HRBaseServiceHelper(ENTITY_RSM).queryOriginalArray("id,stdrsm", new QFilter[] {new QFilter("id", "in", rsmIds)}))
                .filter(rsm -> BlacklistHelper.isBlacklist(rsm.getLong("stdrsm")))
                .map(rsm -> rsm.getLong("id"))
                .collect(Collectors.toSet());
    }

    /**
     * 应聘简历 id 对应其标准简历的数据状态；标准简历已不存在的记为已删除（-1）。
     */
    public static Map<Long, String> getStdRsmStatusMap(List<Long> rsmIds) {
        Map<Long, String> statusMap = new HashMap<>(rsmIds.size());
        HRBaseServiceHelper stdRsmHelper = new HRBaseServiceHelper("tsirm_stdrsm");
        for (DynamicObject rsm : new HRBaseServiceHelper(ENTITY_RSM).queryOriginalArray("id,stdrsm", new QFilter[] {new QFilter("id", "in", rsmIds)})) {
            // Runs one query per resume; a standard resume that no longer exists maps to "-1".
            DynamicObject stdRsm = stdRsmHelper.queryOne(rsm.getLong("stdrsm"));
            statusMap.put(rsm.getLong("id"), stdRsm == null ? "-1" : stdRsm.getString("datastatus"));
        }
        return statusMap;
    }

    /**
     * 标准简历已变更的提示。
     */
    public static String getStdRsmChangeTip() {
        return ResManager.loadKDString("该候选人的标准简历已变更，请刷新后重试。", "UnAllocateRsmHelper_0", PROJECT);
    }

    /**
     * 所选简历有已删除的（简历不存在或其标准简历已删除）时在页面上提示，返回 true。
     */
    public static boolean validateIsRsmDelete(List<Long> rsmIds, IFormView view, String tip) {
        Map<Long, String> statusMap = getStdRsmStatusMap(rsmIds);
        // Ids [1, 2] where only 1 exists give a map of size 1, less than 2, so the selection
        // counts as deleted. Repeated ids in the list also make the map smaller than the list.
        boolean deleted = statusMap.size() < rsmIds.size() || statusMap.containsValue("-1");
        if (deleted) {
            view.showErrorNotification(tip);
        }
        return deleted;
    }

    /**
     * 方案中“标签名称”的条件，转为应聘简历标签的条件。
     */
    public static QFilter getSchemaLabelQFilter(QFilter labelFilter) {
        // The condition's operator and value are reused against label names, for example name like
        // "%urgent%". Resumes then match when their label is among the ids found.
        List<Long> labelIds = Arrays.stream(new HRBaseServiceHelper("tsrbd_label").queryOriginalArray("id",
                new QFilter[] {new QFilter("name", labelFilter.getCP(), labelFilter.getValue())}))
                .map(label -> label.getLong("id")).collect(Collectors.toList());
        return new QFilter("label", "in", labelIds);
    }

    /**
     * 联系方式的条件：手机或邮箱包含所填内容。
     */
    public static QFilter handleLinkWayFilter(Object value) {
        // Any % typed by the user is stripped before the input is wrapped for a contains match. A
        // null value gives "%%", which matches any contact that is not null.
        String linkWay = value == null ? "" : String.valueOf(value).replace("%", "");
        return new QFilter("phone", "like", "%" + linkWay + "%").or(new QFilter("email", "like", "%" + linkWay + "%"));
    }

    /**
     * 常用过滤中选的标签，加为应聘简历标签的条件。
     */
    public static void setCommonLabelQFilter(SetFilterEvent event, List<Object> labels) {
        // Each label goes through its string form, so numbers and numeric strings both work; a
        // non-numeric label throws NumberFormatException. The condition is added to the event's
        // existing filters.
        List<Long> labelIds = labels.stream().map(label -> Long.valueOf(String.valueOf(label))).collect(Collectors.toList());
        event.getQFilters().add(new QFilter("label", "in", labelIds));
    }

    /**
     * 弹出应聘简历的标准简历的黑名单详情。
     */
    public static void showBlackListDetailPage(Long rsmId, IFormView view) {
        DynamicObject rsm = new HRBaseServiceHelper(ENTITY_RSM).queryOne(rsmId);
        // Nothing is shown when the resume does not exist.
        if (rsm != null) {
            BlacklistHelper.showBlacklistDetail(rsm.getLong("stdrsm"), view);
        }
    }

    /**
     * 弹出分配职位页面，传入所选应聘简历 id，关闭时回调“tsirm_assignposition”。
     */
    public static void assignPosition(List<Long> rsmIds, AbstractFormPlugin plugin) {
        if (rsmIds.isEmpty()) {
            plugin.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "UnAllocateRsmHelper_1", PROJECT));
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tsirm_assignposition");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The ids are copied into a new ArrayList, so the parameter does not share the caller's
        // list.
        parameter.setCustomParam("rsmIDList", new ArrayList<>(rsmIds));
        // handleClosedCallback matches on this action id.
        parameter.setCloseCallBack(new CloseCallBack(plugin, "tsirm_assignposition"));
        plugin.getView().showForm(parameter);
    }

    /**
     * 存入人才库：弹出人才库选择，所选简历 id 存在页面缓存中，关闭时回调 operateKey。
     */
    public static void validateTalentRight(AbstractFormPlugin plugin, List<Long> rsmIds, String pageNumber, String operateKey) {
        // Ids are kept as a comma-joined string, so [5, 9] becomes "5,9"; handleClosedCallback
        // reads it back on close.
        plugin.getView().getPageCache().put("talentRsmIds", rsmIds.stream().map(String::valueOf).collect(Collectors.joining(",")));
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("tsirm_talenttreelistf7");
        parameter.setBillFormId("tsirm_talentpoolmgt");
        parameter.setLookUp(true);
        parameter.setMultiSelect(true);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("pageNumber", pageNumber);
        parameter.setCloseCallBack(new CloseCallBack(plugin, operateKey));
        plugin.getView().showForm(parameter);
    }

    /**
     * 子页面关闭：分配职位成功时提示并刷新；人才库选择返回时把所选简历的候选人储备到所选人才库。
     */
    public static void handleClosedCallback(AbstractFormPlugin plugin, ClosedCallBackEvent event) {
        IFormView view = plugin.getView();
        Object returnData = event.getReturnData();
        // Success is shown only when the dialog returns Boolean TRUE; a cancel or any other return
        // does nothing.
        if ("tsirm_assignposition".equals(event.getActionId()) && Boolean.TRUE.equals(returnData)) {
            view.showSuccessNotification(ResManager.loadKDString("分配职位成功。", "UnAllocateRsmEdit_1", PROJECT));
            view.invokeOperation("refresh");
        } else if ("savetalent".equals(event.getActionId()) && returnData instanceof kd.bos.entity.datamodel.ListSelectedRowCollection) {
            List<Long> poolIds = Arrays.stream(((kd.bos.entity.datamodel.ListSelectedRowCollection) returnData).getPrimaryKeyValues())
                    .map(pk -> (Long) pk).collect(Collectors.toList());
            List<Long> rsmIds = TalentListFunService.stringToLongList(view.getPageCache().get("talentRsmIds"));
            // saveReserveRecord takes standard resume ids, so the cached resume ids are first
            // mapped to their standard resumes.
            List<Long> stdRsmIds = Arrays.stream(new HRBaseServiceHelper(ENTITY_RSM).queryOriginalArray("stdrsm",
                    new QFilter[] {new QFilter("id", "in", rsmIds)})).map(rsm -> rsm.getLong("stdrsm")).collect(Collectors.toList());
            TalentListFunService.saveReserveRecord(poolIds, stdRsmIds);
            TalentListFunService.showPageNotification(view, true, "savetalent");
        }
    }
}
