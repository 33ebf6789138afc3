/*
 * Decides which application file list columns and operation buttons show for a position's
 * recruitment process and the chosen stage, and builds extra list filters. The process and stage
 * ids are stored as strings in the page cache and read back as longs; the visibility methods turn
 * them into column flags and two button sets through collectStageKeys, which reloads the process
 * on every call. Click validation recomputes the button sets from the cached ids, so it relies on
 * putProcInfoToCache having run for the current selection.
 */
package kd.tsc.tsirm.business.domain.appfile.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileConstants;
import kd.tsc.tsirm.common.constants.appfile.AppFileOperateEnum;

/**
 * 应聘档案列表：按职位的招聘流程与所选阶段控制列和操作按钮，以及列表过滤条件。
 * 招聘流程（tsrbd_rqmtproc）的每个阶段分录（entryentity，阶段为 rqmtstg）用 columns 列出该阶段显示的列，
 * 用 operations 列出该阶段可做的操作（权限项）；流程中任一阶段列出的列或操作，只在列出它的阶段显示，未选阶段时都显示。
 */
public class AppFileListHelper {

    private static final String PROJECT = "tsc-tsirm-business";

    /**
     * Cached values are decimal strings; getCachedId reads a missing or empty entry as 0.
     */
    private static final String CACHE_PROC_ID = "procid";

    private static final String CACHE_STG_ID = "stgid";

    private static final String KEY_COLUMNS = "columns";

    private static final String KEY_OPERATIONS = "operations";

    /**
     * 把职位的招聘流程 id 与所选阶段 id 存入列表的页面缓存；没有职位时流程为 0。
     */
    public static void putProcInfoToCache(AbstractListPlugin listPlugin, long positionId, long stgId) {
        long procId = 0L;
        if (positionId != 0L) {
            DynamicObject position = new HRBaseServiceHelper("tsirm_position").queryOne(positionId);
            // A missing position, like no position at all, gives process 0, under which no column
            // or button is hidden.
            procId = position == null ? 0L : position.getLong("manageinfo.recruproc");
        }
        listPlugin.getPageCache().put(CACHE_PROC_ID, String.valueOf(procId));
        listPlugin.getPageCache().put(CACHE_STG_ID, String.valueOf(stgId));
    }

    /**
     * 页面缓存中的招聘流程 id 与阶段 id，没有时为 0。
     */
    public static long[] getProcIdAndStgId(AbstractListPlugin listPlugin) {
        return new long[] {getCachedId(listPlugin, CACHE_PROC_ID), getCachedId(listPlugin, CACHE_STG_ID)};
    }

    /**
     * 按流程阶段填入列的显示（1）与隐藏（0）；没有流程时不填。
     */
    public static void handleFieldVisible(long procId, long stgId, Map<String, Integer> colMap) {
        Set<String> allColumns = new HashSet<>();
        Set<String> shownColumns = new HashSet<>();
        // Columns listed by no stage are not put into colMap, so their current visibility is left
        // unchanged.
        collectStageKeys(procId, stgId, KEY_COLUMNS, allColumns, shownColumns);
        for (String column : allColumns) {
            // Example: stage A lists name and phone, stage B lists name and email; with B selected
            // name and email map to 1 and phone to 0; with no stage selected all three map to 1.
            colMap.put(column, shownColumns.contains(column) ? 1 : 0);
        }
    }

    /**
     * 按列的显示（1）与隐藏（0）设置列表列。
     */
    public static void setListFieldVisible(BillList billList, Map<String, Integer> colMap) {
        for (Map.Entry<String, Integer> column : colMap.entrySet()) {
            // Comparing through Integer.valueOf(1).equals avoids unboxing, so a null value hides
            // the column instead of throwing.
            billList.setColumnVisible(column.getKey(), Integer.valueOf(1).equals(column.getValue()));
        }
    }

    /**
     * 按流程阶段填入列的显示与隐藏，以及操作按钮：左边为显示的按钮，右边为隐藏的按钮。
     */
    public static void handleOperateBtnAndField(long procId, long stgId, Map<String, Integer> colMap,
            Pair<Collection<String>, Collection<String>> operationVisibleTuple) {
        handleFieldVisible(procId, stgId, colMap);
        Set<String> allOperations = new HashSet<>();
        Set<String> shownOperations = new HashSet<>();
        collectStageKeys(procId, stgId, KEY_OPERATIONS, allOperations, shownOperations);
        // Operations are matched by permission key and reported by control key; an operation
        // listed by no stage goes into neither set, so its button is left as it is.
        for (AppFileOperateEnum operate : AppFileOperateEnum.values()) {
            if (shownOperations.contains(operate.getOpRightKey())) {
                operationVisibleTuple.getLeft().add(operate.getCtrlKey());
            } else if (allOperations.contains(operate.getOpRightKey())) {
                operationVisibleTuple.getRight().add(operate.getCtrlKey());
            }
        }
    }

    /**
     * 点击的操作按钮在当前流程阶段不可用时提示并取消。
     */
    public static void validateCurrOpIsExist(AbstractListPlugin listPlugin, BeforeItemClickEvent evt) {
        AppFileOperateEnum clicked = null;
        for (AppFileOperateEnum operate : AppFileOperateEnum.values()) {
            // There is no break, so if two constants shared a control key the last one would be
            // kept.
            if (operate.getCtrlKey().equals(evt.getItemKey())) {
                clicked = operate;
            }
        }
        if (clicked == null) {
            return;
        }
        long[] procInfo = getProcIdAndStgId(listPlugin);
        Pair<Collection<String>, Collection<String>> operationVisibleTuple = Pair.of(new HashSet<>(), new HashSet<>());
        // A throwaway column map is passed because only the button sets matter here.
        handleOperateBtnAndField(procInfo[0], procInfo[1], new HashMap<>(), operationVisibleTuple);
        // Only buttons hidden for the current stage are blocked; buttons no stage lists, and keys
        // matching no operation, pass through.
        if (operationVisibleTuple.getRight().contains(clicked.getCtrlKey())) {
            listPlugin.getView().showTipNotification(String.format(Locale.ROOT,
                    ResManager.loadKDString("当前招聘阶段没有“%s”操作，请刷新列表后重试。", "AppFileListHelper_0", PROJECT),
                    AppFileOperateEnum.getOpName(clicked.getOpRightKey())));
            evt.setCancel(true);
        }
    }

    /**
     * 列表重新加载后刷新从列表打开的详情子页面（页面缓存 childviews：行 id 到页面 id）。
     */
    public static void refreshChildViews(AbstractListPlugin listPlugin) {
        // The entry is parsed as a JSON map whose values are page ids; its keys are not used here.
        String childViewsStr = listPlugin.getPageCache().get("childviews");
        if (childViewsStr == null || childViewsStr.isEmpty()) {
            return;
        }
        Map<?, ?> childViews = SerializationUtils.fromJsonString(childViewsStr, Map.class);
        for (Object pageId : childViews.values()) {
            // A page id with no open view gives null and is skipped.
            IFormView childView = listPlugin.getView().getView(String.valueOf(pageId));
            if (childView != null) {
                childView.invokeOperation("refresh");
                listPlugin.getView().sendFormAction(childView);
            }
        }
    }

    /**
     * 流程中的档案。
     */
    public static QFilter getIsInProcessQFilter() {
        return new QFilter("filestatus", "=", AppFileConstants.APP_FILE_STATUS_IN);
    }

    /**
     * 可推送消息的档案：不含已失效与已过期的档案。
     */
    public static QFilter getPushMessageQFilter() {
        // Any status other than these two passes, so this set is wider than the in-process filter.
        return new QFilter("filestatus", "not in",
                Arrays.asList(AppFileConstants.APP_FILE_STATUS_INVALID, AppFileConstants.APP_FILE_STATUS_EXPIRED));
    }

    /**
     * 选中的候选人超过上限时提示并返回 true。
     */
    public static boolean handleOutMaxSelectNum(AbstractListPlugin listPlugin, int maxSelectNum) {
        BillList billList = listPlugin.getControl("billlistap");
        // Selecting exactly the limit is allowed; with a limit of 50, 51 selected rows trigger the
        // tip.
        if (billList.getSelectedRows().size() > maxSelectNum) {
            listPlugin.getView().showTipNotification(String.format(Locale.ROOT,
                    ResManager.loadKDString("最多只能选择%s位候选人。", "AppFileListHelper_1", PROJECT), maxSelectNum));
            return true;
        }
        return false;
    }

    /**
     * 方案过滤中的候选人标签名称条件，换成档案简历的标签名称条件。
     */
    public static QFilter getLabelSchemaFilter(QFilter qFilter) {
        // Only the field changes; the scheme condition's operator and value are kept.
        return new QFilter("appres.label.name", qFilter.getCP(), qFilter.getValue());
    }

    /**
     * 加上档案简历带有所选标签（逗号分隔的标签 id）之一的条件。
     */
    public static void setCommonLabelQFilter(SetFilterEvent evt, String labelIdStr) {
        List<Long> labelIds = new ArrayList<>();
        // Each part is trimmed, so "12, 34" gives [12, 34]; an empty part or a non-number makes
        // Long.valueOf throw NumberFormatException.
        for (String labelId : labelIdStr.split(",")) {
            labelIds.add(Long.valueOf(labelId.trim()));
        }
        evt.getQFilters().add(new QFilter("appres.label", "in", labelIds));
    }

    /**
     * 加上档案简历工作年限的条件，取值见 {@link #getWorkingYearsQFilter}。
     */
    public static void setWorkingYearsQFilter(SetFilterEvent evt, String value) {
        evt.getQFilters().add(getWorkingYearsQFilter("appres.workingyears", value));
    }

    /**
     * 加上标准简历工作年限的条件，取值见 {@link #getWorkingYearsQFilter}。
     */
    public static void setWorkingYearsQFilterStdrsm(SetFilterEvent evt, String value) {
        evt.getQFilters().add(getWorkingYearsQFilter("workingyears", value));
    }

    /**
     * 工作年限（按月存）的条件。取值为年数区间 "起-止"，含起不含止，任一端可空："3-5" 为 3 年到不满 5 年，
     * "10-" 为 10 年及以上，"-1" 为不满 1 年。
     */
    private static QFilter getWorkingYearsQFilter(String field, String value) {
        // The -1 limit keeps trailing empty parts, so "10-" splits into "10" and "" rather than
        // just "10".
        String[] range = value.split("-", -1);
        // The lower bound is always applied, an empty start becoming >= 0; "3-5" gives >= 36 and <
        // 60 months.
        QFilter filter = new QFilter(field, ">=", range[0].trim().isEmpty() ? 0 : Integer.parseInt(range[0].trim()) * 12);
        // A value without a dash, such as "3", yields only >= 36.
        if (range.length > 1 && !range[1].trim().isEmpty()) {
            filter.and(new QFilter(field, "<", Integer.parseInt(range[1].trim()) * 12));
        }
        return filter;
    }

    private static long getCachedId(AbstractListPlugin listPlugin, String key) {
        String id = listPlugin.getPageCache().get(key);
        return id == null || id.isEmpty() ? 0L : Long.parseLong(id);
    }

    /**
     * 流程各阶段分录列出的键放入 all，所选阶段（未选时为全部阶段）列出的键放入 shown。
     */
    private static void collectStageKeys(long procId, long stgId, String key, Set<String> all, Set<String> shown) {
        if (procId == 0L) {
            return;
        }
        DynamicObject process = new HRBaseServiceHelper("tsrbd_rqmtproc").queryOne(procId);
        // An entry that is not a collection is treated like a missing process and nothing is
        // collected.
        if (process == null || !(process.get("entryentity") instanceof DynamicObjectCollection)) {
            return;
        }
        for (DynamicObject stage : (DynamicObjectCollection) process.get("entryentity")) {
            Object keys = stage.get(key);
            // Stage fields that are not collections, null included, contribute no keys.
            if (keys instanceof Collection) {
                for (Object one : (Collection<?>) keys) {
                    all.add(String.valueOf(one));
                    // A key listed by several stages is shown if any matching stage lists it.
                    if (stgId == 0L || stage.getLong("rqmtstg") == stgId) {
                        shown.add(String.valueOf(one));
                    }
                }
            }
        }
    }
}
