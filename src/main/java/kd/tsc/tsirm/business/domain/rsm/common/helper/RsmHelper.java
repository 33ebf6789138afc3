/*
 * Queries application resumes and drives the resume page and its experience forms: date limits
 * between the start and end pickers, prompts before discarding changes or deleting a row,
 * experience rows cached in the page cache under the entity name, list reloads, and duration
 * columns. saveExpList is used by the per-entity helpers and by RsmCommonHelper.coverOldRsm. It
 * writes a row only when the row is new or differs from storage, and it compares fields through pk
 * so that referenced objects compare by primary key. On the experience edit form,
 * setExpEditDataModel can supply data from the parent's cache, handleRsmExpAfterBindData sets the
 * date limits from that data, and handleExpEditPropertyChange repeats that step whenever either
 * date changes.
 */
package kd.tsc.tsirm.business.domain.rsm.common.helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbs.business.domain.common.service.FormShowHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 应聘简历的查询与简历页面的修改提示。
 */
public class RsmHelper {

    /**
     * 按 id 取应聘简历，没有时为 null。
     */
    public static DynamicObject findOne(Long rsmId) {
        return new HRBaseServiceHelper("tsirm_srrsm").queryOne(rsmId);
    }

    /**
     * 经历的开始、结束时间互为范围：结束时间不早于开始时间，开始时间不晚于结束时间。
     */
    public static void setDataControlMinMax(Date startDate, Date endingDate, IFormView view) {
        // Only the day part reaches the controls; each limit is set only when its source date is
        // present, so clearing a date leaves the other control's last limit in place.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        if (startDate != null) {
            view.updateControlMetadata("endingdate", Map.of("mindate", format.format(startDate)));
        }
        if (endingDate != null) {
            view.updateControlMetadata("startdate", Map.of("maxdate", format.format(endingDate)));
        }
    }

    /**
     * 简历页面有未保存的修改时，在 confirmView（为 null 时为简历页面本身）上询问是否放弃修改，答复回到 listener；
     * 弹出了询问时为 true。
     */
    public static boolean showDataChangeForm(IFormView rsmView, IFormView confirmView, ConfirmCallBackListener listener) {
        // Relies on the model's own change flag, so only edits that the model tracks trigger the
        // prompt.
        if (!rsmView.getModel().getDataChanged()) {
            return false;
        }
        IFormView view = confirmView == null ? rsmView : confirmView;
        view.showConfirm(ResManager.loadKDString("简历有未保存的修改，是否放弃修改？", "RsmHelper_0", "tsc-tsirm-business"),
                MessageBoxOptions.YesNo, ConfirmTypes.Save, listener);
        return true;
    }

    /**
     * 简历页面某块（formKey：缓存中该块编辑前的数据）有修改时询问是否放弃修改，答复回到 listener；弹出了询问时为 true。
     */
    public static boolean showDataChangeForm(IFormView rsmView, IFormView confirmView, String formKey, ConfirmCallBackListener listener) {
        // This overload compares against a serialized copy cached under formKey instead of the
        // model flag; with no cached copy there is no prompt.
        String cached = rsmView.getPageCache().get(formKey);
        if (cached == null) {
            return false;
        }
        DynamicObject before = kd.bos.dataentity.serialization.SerializationUtils.deSerializeFromBase64(cached);
        DynamicObject now = rsmView.getModel().getDataEntity();
        // Only fields present in the cached copy are compared, as strings after pk, so a cached id
        // 5 and a current object whose primary key is 5 count as equal.
        boolean changed = before.values().entrySet().stream()
                .anyMatch(e -> !String.valueOf(pk(e.getValue())).equals(String.valueOf(pk(now.get(e.getKey())))));
        if (!changed) {
            return false;
        }
        IFormView view = confirmView == null ? rsmView : confirmView;
        view.showConfirm(ResManager.loadKDString("简历有未保存的修改，是否放弃修改？", "RsmHelper_0", "tsc-tsirm-business"),
                MessageBoxOptions.YesNo, ConfirmTypes.Save, listener);
        return true;
    }

    /**
     * 询问是否删除所选经历，答复回到列表（回调 id 为经历的实体）。
     */
    public static void showConfirmDeleteRsmExp(String dataSource, IFormView view) {
        // Nothing is removed here; the deletion happens only where the answer is handled.
        view.showConfirm(ResManager.loadKDString("确定删除该记录吗？", "RsmHelper_2", "tsc-tsirm-business"),
                MessageBoxOptions.YesNo, ConfirmTypes.Delete, new ConfirmCallBackListener(dataSource));
    }

    /**
     * 从页面缓存的该类经历中删去这条。
     */
    public static void deleteCacheData(kd.bos.form.IPageCache pageCache, Long expId, String entityName) {
        // The cached list is read, filtered and written back, so an id that is not found still
        // rewrites the cache unchanged.
        List<DynamicObject> rows = ResumeUtilsHelper.deserializeDynamicObject(pageCache, entityName);
        // Ids compare as strings, so a Long and a String with the same digits match, and every
        // matching row is removed.
        rows.removeIf(row -> String.valueOf(expId).equals(String.valueOf(row.get("id"))));
        ResumeUtilsHelper.serializeDynamicObject(pageCache, entityName, rows);
    }

    /** 简历页面各经历列表：列表对应的实体与所在容器。 */
    private static final String[][] EXP_LISTS = {{"tsirm_srrsmeduexp", "flexpanelcontent_eduexp"},
        {"tsirm_srrsmworkexp", "flexpanelcontent_workexp"}, {"tsirm_srrsmprjexp", "flexpanelcontent_prjexp"},
        {"tsirm_srrsmworkrela", "flexpanelcontent_workrela"}, {"tsirm_srrsmlangabl", "flexpanelcontent_langexp"},
        {"tsirm_srrsmposorgrel", "flexpanelcontent_posorgre"}};

    /**
     * 参加工作时间变化后，重算工作年限（月）并显示。
     */
    public static void handlerPartwtChange(Date partwt, IFormView view) {
        // No date gives 0 months; the month count goes to workingyears and its formatted text to
        // the display field.
        int workMonths = partwt == null ? 0 : ResumeAnalysisHelper.calMonthByStartDate(partwt);
        view.getModel().setValue("workingyears", workMonths);
        RsmCommonHelper.setShowWorkYears(workMonths, view);
    }

    /**
     * 简历所属的应聘档案已失效或已过期时不能修改（提示），否则可以修改。
     */
    public static boolean appFileValidCanEdit(IFormView view) {
        long appFileId = ResumeUtilsHelper.getId(view.getModel().getDataEntity(), "appfile");
        DynamicObject appFile = appFileId == 0L ? null : new HRBaseServiceHelper("tsirm_appfilemdl").queryOne(appFileId);
        // Only statuses B and G block editing; a missing file or an id of 0 allows the edit.
        if (appFile != null && List.of("B", "G").contains(appFile.getString("filestatus"))) {
            view.showTipNotification(ResManager.loadKDString("应聘档案已失效，不能修改简历。", "RsmHelper_1", "tsc-tsirm-business"));
            return false;
        }
        return true;
    }

    /**
     * 在容器中重新显示简历某类经历的列表（传入简历 id 与数据来源）。
     */
    public static void reloadRsmExpView(String billFormId, String targetKey, Long rsmId, IFormView view) {
        Map<String, Object> params = new HashMap<>(2);
        // A null resume id is sent to the list as the string 0.
        params.put("rsm_id", String.valueOf(rsmId == null ? 0L : rsmId));
        // Passes on, unchanged, the dataSource parameter that this page was opened with.
        params.put("dataSource", view.getFormShowParameter().getCustomParam("dataSource"));
        view.showForm(FormShowHelper.createListFormShowParameter("bos_list", targetKey, billFormId, ShowType.InContainer, params));
    }

    /**
     * 重新显示简历的各经历列表。
     */
    public static void reloadExpList(IFormView view) {
        Long rsmId = view.getModel().getDataEntity().getLong("id");
        // One showForm per pair in EXP_LISTS, each with the same resume id.
        for (String[] expList : EXP_LISTS) {
            reloadRsmExpView(expList[0], expList[1], rsmId, view);
        }
    }

    /**
     * 经历是否有开始、结束时间（需要校验与联动）。
     */
    public static boolean dealDateTime(IDataModel model) {
        // Checks that the model defines both date properties, not that they hold values, so forms
        // without dates skip the date handling.
        return model.getProperty("startdate") != null && model.getProperty("endingdate") != null;
    }

    /**
     * 经历页面打开后，开始、结束时间互为范围。
     */
    public static void handleRsmExpAfterBindData(IFormView view) {
        DynamicObject exp = view.getModel().getDataEntity();
        setDataControlMinMax(exp.getDate("startdate"), exp.getDate("endingdate"), view);
    }

    /**
     * 经历的开始或结束时间变化后，重设两者的范围。
     */
    public static void handleExpEditPropertyChange(PropertyChangedArgs event, IFormView view) {
        String name = event.getProperty().getName();
        // Changes to any other property leave the limits alone.
        if ("startdate".equals(name) || "endingdate".equals(name)) {
            handleRsmExpAfterBindData(view);
        }
    }

    /**
     * 编辑暂存在父页面缓存中的经历（数据来源 1，传入 pkId）时，以缓存中的记录为页面数据。
     */
    public static void setExpEditDataModel(BizDataEventArgs event, IFormView view, String entityId) {
        Object pkId = view.getFormShowParameter().getCustomParam("pkId");
        // Acts only when a pkId is given, dataSource is 1 and a parent view exists; otherwise the
        // event keeps its default data.
        if (pkId == null || !"1".equals(view.getFormShowParameter().getCustomParam("dataSource")) || view.getParentView() == null) {
            return;
        }
        // Rows are matched by id as strings; if none matches, the event keeps its default data.
        ResumeUtilsHelper.deserializeDynamicObject(view.getParentView().getPageCache(), entityId).stream()
                .filter(exp -> String.valueOf(pkId).equals(String.valueOf(exp.get("id")))).findFirst().ifPresent(event::setDataEntity);
    }

    /**
     * 经历列表的时长列（学习时长、工作时长、项目时长）：开始到结束（未结束为至今）的年月数。
     */
    public static void rsmExpListPackageData(PackageDataEvent event, IFormView view) {
        String fieldKey = ((AbstractColumnDesc) event.getSource()).getFieldKey();
        // Only these three duration columns are formatted; all other columns keep their values.
        if (!List.of("showlengthofstudy", "showlengthofwork", "showprojectduration").contains(fieldKey)) {
            return;
        }
        DynamicObject row = event.getRowData();
        Date start = row.getDate("startdate");
        // A row without a start date keeps its unformatted value.
        if (start != null) {
            Date end = row.getDate("endingdate");
            // A row with no end date runs to the current time, so its shown duration grows each
            // time the list loads.
            int months = ResumeAnalysisHelper.calMonthByStartDate(start, end == null ? new Date() : end);
            event.setFormatValue(ResumeAnalysisHelper.getWorkYearShow(months));
        }
    }

    /**
     * 保存简历的经历：新增的与改过的记录写入库中。
     */
    static void saveExpList(String entityName, List<DynamicObject> exps, Long rsmId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
        for (DynamicObject exp : exps) {
            // rsm is set on every row before the comparison, so a row whose stored rsm differs
            // counts as changed and is saved.
            exp.set("rsm", rsmId);
            // One query per row; when no stored row exists, the row is saved as new.
            DynamicObject stored = helper.queryOne(exp.get("id"));
            // Only the fields present on the passed row are compared, so a field missing from it
            // never counts as a change.
            if (stored == null || exp.values().entrySet().stream().anyMatch(e -> !String.valueOf(pk(e.getValue())).equals(String.valueOf(pk(stored.get(e.getKey())))))) {
                helper.saveOne(exp);
            }
        }
    }

    private static Object pk(Object value) {
        // Maps a referenced object to its primary key and returns any other value as it is, so
        // comparisons do not depend on which object instance was loaded.
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }
}
