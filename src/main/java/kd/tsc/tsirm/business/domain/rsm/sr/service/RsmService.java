/*
 * Shared handling for the applicant resume pages. It picks a position through a lookup list and
 * writes it into the page, and restores sections from page-cache snapshots when an edit is
 * cancelled. It also syncs list rows after the preview page closes, and fills experience entries
 * and derived work dates into a resume business object. All methods are static and act only on the
 * view, model, page cache or object passed in.
 */
package kd.tsc.tsirm.business.domain.rsm.sr.service;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsirm.business.domain.rsm.common.mhelper.RsmPositionHelper;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;

/**
 * 应聘简历页面的公共处理：选择职位等。
 */
public class RsmService {

    /**
     * 打开职位选择（进行中的职位，单选），关闭时回调。
     */
    public static void openPositionF7Click(IFormView view, CloseCallBack closeCallBack) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("tsirm_positionlistf7");
        parameter.setBillFormId("tsirm_position_f7view");
        parameter.setCaption(ResManager.loadKDString("选择职位", "RsmService_0", "tsc-tsirm-business"));
        parameter.setLookUp(true);
        parameter.setMultiSelect(false);
        // Only positions whose status is A or C are listed.
        parameter.getListFilterParameter().setQFilters(Arrays.asList(new QFilter("positionstatus", "in", new String[] {"A", "C"})));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
    }

    /**
     * 职位选择返回后，把所选职位的名称与 id 写到页面的 position、positionid 字段。
     */
    public static void selectedPositionClosedCallBack(IFormView view, Object returnData) {
        // A cancelled lookup, any other return type, or an empty selection leaves the page
        // unchanged.
        if (!(returnData instanceof ListSelectedRowCollection) || ((ListSelectedRowCollection) returnData).isEmpty()) {
            return;
        }
        // The lookup is single-select, so only the first row is used; the cast expects a Long key.
        Long positionId = (Long) ((ListSelectedRowCollection) returnData).get(0).getPrimaryKeyValue();
        setPosition(view, positionId);
    }

    /**
     * 页面参数带有职位（positionId）时，默认填上该职位。
     */
    public static void setPositionData(IFormView view) {
        Object positionId = view.getFormShowParameter().getCustomParam("positionId");
        if (positionId != null) {
            // Going through the string form accepts a number or a numeric string; a non-numeric
            // value throws NumberFormatException.
            setPosition(view, Long.valueOf(String.valueOf(positionId)));
        }
    }

    /**
     * If the position no longer exists, neither field is changed.
     */
    private static void setPosition(IFormView view, Long positionId) {
        DynamicObject position = RsmPositionHelper.queryOneById(positionId);
        if (position != null) {
            view.getModel().setValue("positionid", positionId);
            view.getModel().setValue("position", position.getString("name"));
        }
    }

    /**
     * 个人信息取消修改：恢复为开始编辑时缓存的值。
     */
    public static void resetPreInfo(IFormView view) {
        resetInfo(view, "preinfo_data_cache");
    }

    /**
     * 联系方式取消修改：恢复为开始编辑时缓存的值。
     */
    public static void resetConInfo(IFormView view) {
        resetInfo(view, "coninfo_data_cache");
    }

    /**
     * 求职意向取消修改：恢复为开始编辑时缓存的值。
     */
    public static void resetJobIntention(IFormView view) {
        resetInfo(view, "jobintentioninfo_data_cache");
    }

    /**
     * 自我描述取消修改：恢复为开始编辑时缓存的值。
     */
    public static void resetSelfDesc(IFormView view) {
        resetInfo(view, "selfdesc_data_cache");
    }

    /**
     * 简历各部分都恢复为开始编辑时缓存的值。
     */
    public static void resetRsmInfo(IFormView view) {
        // Each section is restored on its own; a section with no snapshot is skipped.
        resetPreInfo(view);
        resetConInfo(view);
        resetJobIntention(view);
        resetSelfDesc(view);
    }

    private static void resetInfo(IFormView view, String cacheKey) {
        String cached = view.getPageCache().get(cacheKey);
        // No snapshot means editing never started or was already reset, so nothing is changed.
        if (cached == null || cached.isEmpty()) {
            return;
        }
        JSONObject values = JSON.parseObject(cached);
        IDataModel model = view.getModel();
        // Values are set between beginInit and endInit so that restoring them is not handled as if
        // the user had changed the fields.
        model.beginInit();
        values.forEach(model::setValue);
        model.endInit();
        // The snapshot is removed after restoring, so a second cancel does nothing.
        view.getPageCache().remove(cacheKey);
    }

    /**
     * 简历修改后刷新所在的应聘档案页面（父页面）。
     */
    public static void refreshAppFileHeader(DynamicObject rsm, IFormView parentView, IFormView view) {
        // Nothing is refreshed unless both the parent view and the resume are present.
        if (parentView != null && rsm != null) {
            parentView.invokeOperation("refresh");
            view.sendFormAction(parentView);
        }
    }

    /**
     * 预览页面退出（btnsign 为 btn_exit）：用缓存中改过的简历更新列表行的姓名、手机与邮箱。
     */
    public static void previewResumeExit(IFormView view, Map<String, Object> returnData) {
        if (!"btn_exit".equals(returnData.get("btnsign"))) {
            return;
        }
        // returnData names the page-cache key, and the cached value is a Base64-serialized
        // AppResumeBo.
        String resume = view.getPageCache().get(String.valueOf(returnData.get("pagecacheid")));
        if (resume == null || resume.isEmpty()) {
            return;
        }
        DynamicObject rsm = ((AppResumeBo) SerializationUtils.deSerializeFromBase64(resume)).getRsm();
        // A missing or non-numeric rowIndex throws NumberFormatException.
        int rowIndex = Integer.parseInt(String.valueOf(returnData.get("rowIndex")));
        for (String field : new String[] {"fullname", "phone", "email"}) {
            view.getModel().setValue(field, rsm.get(field), rowIndex);
        }
    }

    /**
     * 预览页面删除（btnsign 为 btn_delete）：删除列表行及其缓存的简历。
     */
    public static void previewResumeDelete(IFormView view, Map<String, Object> returnData) {
        if (!"btn_delete".equals(returnData.get("btnsign"))) {
            return;
        }
        // The row and its cached resume are removed together, under the same pagecacheid key that
        // previewResumeExit reads.
        view.getModel().deleteEntryRow("resumelistlentryentity", Integer.parseInt(String.valueOf(returnData.get("rowIndex"))));
        view.getPageCache().remove(String.valueOf(returnData.get("pagecacheid")));
    }

    /**
     * 清空上传简历列表。
     */
    public static void cleanEntryData(IDataModel model) {
        model.deleteEntryData("resumelistlentryentity");
    }

    /**
     * 取页面缓存中的各经历放入简历对象，再处理经历的时间。
     */
    public static void handlerRsmExpInfo(AppResumeBo resumeBo, IPageCache pageCache) {
        // A section with no cached rows keeps whatever entries the resume object already holds.
        for (String entity : EXP_ENTITIES) {
            List<DynamicObject> rows = ResumeUtilsHelper.deserializeDynamicObject(pageCache, entity);
            if (!rows.isEmpty()) {
                resumeBo.setEntry(entity, rows);
            }
        }
        // Date handling runs after the entries are loaded, because it reads the work-experience
        // rows.
        handlerRsmExpInfo(resumeBo);
    }

    /**
     * 处理经历的时间：没有参加工作时间的简历取最早的工作开始时间，并按它算工作年限（月）。
     */
    public static void handlerRsmExpInfo(AppResumeBo resumeBo) {
        DynamicObject rsm = resumeBo.getRsm();
        // An existing partwt is kept; only a missing one is filled, from the earliest non-null
        // work start date.
        if (rsm.get("partwt") == null) {
            resumeBo.getEntryIR("tsirm_srrsmworkexp").stream().map(row -> row.getDate("startdate"))
                    .filter(java.util.Objects::nonNull).min(Date::compareTo).ifPresent(start -> rsm.set("partwt", start));
        }
        Date partwt = rsm.getDate("partwt");
        if (partwt != null) {
            java.time.LocalDate start = new java.sql.Date(partwt.getTime()).toLocalDate();
            // ChronoUnit counts only complete months, so a start 25 months and 20 days back gives
            // 25.
            rsm.set("workingyears", (int) java.time.temporal.ChronoUnit.MONTHS.between(start, java.time.LocalDate.now()));
        }
    }

    /**
     * These are both the page-cache keys and the entity names for the experience sections that
     * handlerRsmExpInfo loads.
     */
    private static final String[] EXP_ENTITIES = {"tsirm_srrsmeduexp", "tsirm_srrsmworkexp", "tsirm_srrsmprjexp",
        "tsirm_srrsmworkrela", "tsirm_srrsmlangabl", "tsirm_srrsmposorgrel"};
}
