/*
 * Shared logic behind the application resume page: field checks that return a prompt text or an
 * empty string, panel toggles and display values, change detection against a cached copy, and the
 * writes that save a resume and its experience rows. Every save path ends in the private
 * updateStdRsm, which copies the STD_RSM_FIELDS values onto the linked standard resume.
 * dataIsChanged compares that same field list, so what counts as a change matches what gets
 * pushed. coverOldRsm writes the resume, then each experience entity, then the standard resume,
 * one after another.
 */
package kd.tsc.tsirm.business.domain.rsm.common.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.rsm.sr.service.RsmService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.oprecord.ResumeTypeEnum;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;

/**
 * 应聘简历页面的公共处理：校验、显示、经历排序与简历更新。
 */
public class RsmCommonHelper {

    /**
     * Resource project passed to ResManager together with each prompt key.
     */
    private static final String PROJECT = "tsc-tsirm-business";

    /**
     * A 1 followed by exactly ten digits: 12345678901 matches, while a ten-digit value or one with
     * a country-code prefix does not.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /** 标准简历上随应聘简历更新的字段。 */
    private static final String[] STD_RSM_FIELDS = {"fullname", "phone", "email", "gender", "birthday", "age", "workingyears"};

    /** 覆盖简历时不拷贝的字段。 */
    private static final List<String> NOT_COPY_FIELDS = List.of("id", "number", "stdrsm", "delivery", "appfile", "createtime");

    /** 行政区划字段。 */
    private static final String[] ADMIN_DIVISION_FIELDS = {"rgstprmtrsd", "currentresidence", "nativeplace"};

    /**
     * 提示后打开应聘档案查看页面；没有档案 id 时只提示。
     */
    public static void showAppFile(IFormView view, Long appFileId, String tips) {
        // Notifications and the new tab go to the parent view when there is one, so they appear on
        // the page that opened this one.
        IFormView target = view.getParentView() == null ? view : view.getParentView();
        if (tips != null && !tips.isEmpty()) {
            target.showSuccessNotification(tips);
        }
        // Both null and 0 mean there is no file; the tip has already been shown before this
        // return.
        if (appFileId == null || appFileId == 0L) {
            return;
        }
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("tsirm_appfile_view");
        parameter.setPkId(appFileId);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        target.showForm(parameter);
    }

    /**
     * 把新简历的字段值拷到旧简历上（编号、关联的标准简历、投递与档案不变）。
     */
    public static void copyResume(DynamicObject newRsm, DynamicObject oldRsm) {
        // Only non-null values are copied, so a field left empty on the new resume keeps its old
        // value; the NOT_COPY_FIELDS keep the old resume's identity and links.
        newRsm.values().forEach((field, value) -> {
            if (!NOT_COPY_FIELDS.contains(field) && value != null) {
                oldRsm.set(field, value);
            }
        });
    }

    /**
     * 覆盖旧简历：保存简历、以新的经历替换旧的经历，并更新其标准简历。
     */
    public static void coverOldRsm(AppResumeBo resumeBo, ResumeTypeEnum type) {
        DynamicObject rsm = resumeBo.getRsm();
        rsm.set("modifytime", new Date());
        new HRBaseServiceHelper("tsirm_srrsm").updateOne(rsm);
        long rsmId = rsm.getLong("id");
        for (Map.Entry<String, List<DynamicObject>> entry : resumeBo.getEntries().entrySet()) {
            // Ids of the rows to keep; rows without an id are new and are saved by saveExpList
            // below.
            List<Object> keptIds = entry.getValue().stream().map(row -> row.get("id")).filter(Objects::nonNull).collect(java.util.stream.Collectors.toList());
            // Deletes this resume's rows of the entity whose ids are not among the kept ones, so
            // removed experiences disappear and kept rows are not deleted and rewritten.
            new HRBaseServiceHelper(entry.getKey()).deleteByFilter(new QFilter[] {new QFilter("rsm", "=", rsmId), new QFilter("id", "not in", keptIds)});
            // The remaining rows are written only when they are new or differ from their stored
            // copy.
            RsmHelper.saveExpList(entry.getKey(), entry.getValue(), rsmId);
        }
        // Runs last, so the standard resume takes the values that were just saved.
        updateStdRsm(rsm);
    }

    /**
     * 手机与邮箱至少填写一项；都没有时返回提示。
     */
    public static String checkPhoneEmail(DynamicObject dataEntity, IFormView view, String phoneKey, String emailKey) {
        // isEmpty trims, so a phone made only of spaces counts as missing.
        if (isEmpty(dataEntity.get(phoneKey)) && isEmpty(dataEntity.get(emailKey))) {
            return ResManager.loadKDString("手机号码和邮箱至少填写一项。", "RsmCommonHelper_0", PROJECT);
        }
        // An empty string means the check passed; any other result is the prompt to show.
        return "";
    }

    /**
     * 已填写的手机号码（11 位，1 开头）与邮箱格式是否正确；不正确时返回提示。
     */
    public static String validPhoneEmail(DynamicObject dataEntity, IFormView view) {
        // phone and then sphone are checked, followed by email and semail; empty fields are
        // skipped and the first bad value returns its prompt.
        for (String key : new String[] {"phone", "sphone"}) {
            Object phone = dataEntity.get(key);
            // matches needs the whole text to fit the pattern, so a number with surrounding spaces
            // fails even though isEmpty trims before its test.
            if (!isEmpty(phone) && !PHONE.matcher(String.valueOf(phone)).matches()) {
                return ResManager.loadKDString("手机号码格式不正确。", "RsmCommonHelper_1", PROJECT);
            }
        }
        for (String key : new String[] {"email", "semail"}) {
            Object email = dataEntity.get(key);
            if (!isEmpty(email) && !EMAIL.matcher(String.valueOf(email)).matches()) {
                return ResManager.loadKDString("邮箱格式不正确。", "RsmCommonHelper_2", PROJECT);
            }
        }
        return "";
    }

    /**
     * 所填的行政区划（户口所在地、现居住地、籍贯）须存在；不存在时返回提示。
     */
    public static String checkAdminDivision(DynamicObject dataEntity, IFormView view) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("bd_admindivision");
        for (String field : ADMIN_DIVISION_FIELDS) {
            long id = ResumeUtilsHelper.getId(dataEntity, field);
            // An id of 0 is taken as not filled and skipped; each filled id costs one query, and
            // the first one that is not found returns the prompt.
            if (id != 0L && helper.queryOne(id) == null) {
                return ResManager.loadKDString("所选行政区划不存在，请重新选择。", "RsmCommonHelper_3", PROJECT);
            }
        }
        return "";
    }

    /**
     * 姓名必填；没有时返回提示。
     */
    public static String checkMustInput(DynamicObject dataEntity, IFormView view) {
        if (isEmpty(dataEntity.get("fullname"))) {
            return ResManager.loadKDString("请填写“姓名”。", "RsmCommonHelper_4", PROJECT);
        }
        return "";
    }

    /**
     * 简易模式只显示简易简历面板，完整模式显示完整简历各面板。
     */
    public static void showSimpleRsm(IFormView view, boolean simple) {
        view.setVisible(simple, "panel_simplersm");
        // The two visibilities are always opposite, so only one mode's panels show at a time.
        view.setVisible(!simple, "panel_perinfo", "panel_contactinfo", "advpanel_eduexp", "advpanel_tkofcexp");
    }

    /**
     * 显示工作年限（如“2年6个月”）。
     */
    public static void setShowWorkYears(int workMonths, IFormView view) {
        view.getModel().beginInit();
        view.getModel().setValue("showworkingyears", ResumeAnalysisHelper.getWorkYearShow(workMonths));
        view.getModel().endInit();
    }

    /**
     * 页面缓存中简历数据的键：实体名与 id。
     */
    public static String getCacheEntityKey(DynamicObject row) {
        // For example, a tsirm_srrsm row with id 100 gives tsirm_srrsm_100; dataIsChanged reads
        // the cached copy under this key, so whatever fills the cache must use it too.
        return row.getDataEntityType().getName() + "_" + row.get("id");
    }

    /**
     * 标准简历上的字段与打开页面时缓存的简历相比是否有变化。
     */
    public static boolean dataIsChanged(IPageCache pageCache, DynamicObject dataEntity) {
        String cached = pageCache.get(getCacheEntityKey(dataEntity));
        if (cached == null || cached.isEmpty()) {
            // No cached copy counts as a change.
            return true;
        }
        DynamicObject old = kd.bos.dataentity.serialization.SerializationUtils.deSerializeFromBase64(cached);
        // Values are compared as strings, so null and an unset value compare equal; one differing
        // field among STD_RSM_FIELDS is enough.
        return Arrays.stream(STD_RSM_FIELDS).anyMatch(field -> !Objects.equals(String.valueOf(old.get(field)), String.valueOf(dataEntity.get(field))));
    }

    /**
     * 由页面的简历数据组装更新用的简历对象（带上库中的投递与人才库）。
     */
    public static AppResumeBo getUpdateResumeBo(DynamicObject dataEntity, DynamicObject delivery, Long talentId) {
        AppResumeBo resumeBo = new AppResumeBo(dataEntity, delivery);
        resumeBo.setTalentId(talentId);
        return resumeBo;
    }

    /**
     * 保存简历；需要时同时更新其标准简历。
     */
    public static void updateRsmInfo(DynamicObject dataEntity, AppResumeBo resumeBo, Boolean updateRsm, Boolean updateStdRsm,
            IPageCache pageCache) {
        DynamicObject rsm = resumeBo.getRsm();
        // Boolean.TRUE.equals treats a null flag as false, so a null skips that step.
        if (Boolean.TRUE.equals(updateRsm)) {
            rsm.set("modifytime", new Date());
            new HRBaseServiceHelper("tsirm_srrsm").updateOne(rsm);
        }
        if (Boolean.TRUE.equals(updateStdRsm)) {
            updateStdRsm(rsm);
        }
    }

    /**
     * 经历变化后更新简历：按经历重算参加工作时间与工作年限，保存简历并按需更新标准简历。
     */
    public static void outTransaction(Long rsmId, Boolean updateStdRsm) {
        // The resume and its rows are reloaded from storage, so only experiences already saved
        // take part; a missing resume ends the call without any write.
        AppResumeBo resumeBo = ResumeBoHelper.getAppResumeBo(rsmId);
        if (resumeBo == null) {
            return;
        }
        // Runs before the write, so whatever it sets on the resume is saved.
        RsmService.handlerRsmExpInfo(resumeBo);
        new HRBaseServiceHelper("tsirm_srrsm").updateOne(resumeBo.getRsm());
        if (Boolean.TRUE.equals(updateStdRsm)) {
            updateStdRsm(resumeBo.getRsm());
        }
    }

    /**
     * 简历某类经历的全部记录：库中的（简历已保存时）与传入的（同 id 时替换），按开始时间从近到远。
     */
    public static List<DynamicObject> getAllExpSortList(Long rsmId, List<DynamicObject> expList, String entityName) {
        List<DynamicObject> all = new ArrayList<>();
        // A null or 0 id means an unsaved resume, so only the passed rows are used.
        if (rsmId != null && rsmId != 0L) {
            all.addAll(Arrays.asList(new HRBaseServiceHelper(entityName).loadDynamicObjectArray(new QFilter[] {new QFilter("rsm", "=", rsmId)})));
        }
        for (DynamicObject exp : expList) {
            // Each passed row replaces the stored row with the same id, or is appended when none
            // matches; ids compare as strings, and two passed rows with the same id leave only the
            // later one.
            all.removeIf(row -> Objects.equals(String.valueOf(row.get("id")), String.valueOf(exp.get("id"))));
            all.add(exp);
        }
        // The latest start date comes first and rows with no start date go last: start dates A
        // later than B, plus one empty, sort as A, B, empty.
        all.sort(Comparator.comparing((DynamicObject row) -> row.getDate("startdate"), Comparator.nullsLast(Comparator.reverseOrder())));
        return all;
    }

    /**
     * Copies each STD_RSM_FIELDS value, nulls included, so clearing a field on the resume clears
     * it on the standard resume too; with no linked standard resume nothing is written.
     */
    private static void updateStdRsm(DynamicObject rsm) {
        long stdRsmId = ResumeUtilsHelper.getId(rsm, "stdrsm");
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_stdrsm");
        DynamicObject stdRsm = stdRsmId == 0L ? null : helper.queryOne(stdRsmId);
        if (stdRsm == null) {
            return;
        }
        for (String field : STD_RSM_FIELDS) {
            stdRsm.set(field, rsm.get(field));
        }
        stdRsm.set("modifytime", new Date());
        helper.updateOne(stdRsm);
    }

    private static boolean isEmpty(Object value) {
        // Non-strings go through String.valueOf and whitespace-only text counts as empty.
        return value == null || String.valueOf(value).trim().isEmpty();
    }
}
