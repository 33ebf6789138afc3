/*
 * Backs the page where a candidate updates a resume through a link. initRsmData copies the resume
 * into the page model and serializes each experience entity's rows into the page cache under the
 * entity name; loadChildPage then shows the header and the experience lists. Each panel switches
 * between editing and read-only, and a snapshot cached under the panel key lets cancel restore it.
 * submitData writes the model back to the resume, replaces each experience entity's stored rows
 * with the cached ones and clears the token.
 */
package kd.tsc.tsirm.business.domain.rsm.rsmupdate.service;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmCommonHelper;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmHelper;
import kd.tsc.tsirm.business.domain.rsm.service.AddResumeBizServiceHelper;
import kd.tsc.tsirm.common.constants.rsm.rsmupdate.RsmUpdateConstants;
import kd.tsc.tsirm.common.constants.rsm.sr.RsmConstants;
import kd.tsc.tsrbs.business.domain.common.service.FormShowHelper;
import kd.tsc.tsrbs.business.domain.rsm.entity.ResumeInfo;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;

/**
 * 候选人通过链接更新简历：页面数据（简历与其经历暂存于页面缓存）、各块的编辑、校验、上传解析与提交。
 */
public class RsmUpdateService {

    private static final String PROJECT = "tsc-tsirm-business";

    /** 各块的可编辑字段 */
    private static final Map<String, List<String>> PANEL_FIELDS = new HashMap<>(4);

    /** 经历列表：更新页面的经历实体与所在容器 */
    private static final String[][] EXP_LISTS = {{"tsirm_srrsmupdateeduexp", "flexpanelcontent_eduexp"},
        {"tsirm_srrsmupdateworkexp", "flexpanelcontent_workexp"}, {"tsirm_srrsmupdateprjexp", "flexpanelcontent_prjexp"},
        {"tsirm_srrsmupdateworkrela", "flexpanelcontent_workrela"}, {"tsirm_srrsmupdatelangabl", "flexpanelcontent_langexp"}};

    static {
        // A mutable copy is needed because the constant array is extended with the contact fields
        // and the photo.
        List<String> perInfo = new java.util.ArrayList<>(Arrays.asList(RsmConstants.KEY_PREINFO_FIELDS));
        perInfo.addAll(List.of("phone", "email", "age", "photo"));
        PANEL_FIELDS.put("panel_perinfo", perInfo);
        PANEL_FIELDS.put("panel_jobintention", List.of("expccity", "expcfunction", "accplacechange"));
        PANEL_FIELDS.put("panel_selfdesc", List.of("selfevaluation"));
    }

    /**
     * 页面数据取参数 rsmid 的应聘简历的值，其各类经历暂存于页面缓存。
     */
    public static void initRsmData(IFormView view) {
        // The cast requires the parameter to have been put as a Long, as RsmUpdateMainService
        // does.
        Long rsmId = (Long) view.getFormShowParameter().getCustomParam("rsmid");
        DynamicObject rsm = RsmHelper.findOne(rsmId);
        ResumeUtilsHelper.copyObj(rsm, view.getModel().getDataEntity(), RsmUpdateConstants.RSMUPDATE_RSM.values().stream().collect(Collectors.toSet()));
        for (String entityName : RsmUpdateConstants.RSMUPDATE_RSM.values()) {
            // Rows are loaded by their rsm reference, and the cached list is what submitData later
            // treats as the full set to keep.
            List<DynamicObject> rows = Arrays.asList(new HRBaseServiceHelper(entityName).loadDynamicObjectArray(new QFilter[] {new QFilter("rsm", "=", rsmId)}));
            ResumeUtilsHelper.serializeDynamicObject(view.getPageCache(), entityName, rows);
        }
    }

    /**
     * 显示头部（flex_head）与各经历列表。
     */
    public static void loadChildPage(IFormView view) {
        FormShowParameter head = FormShowHelper.createFormShowParameter("tsirm_srrsmupdatehead", "flex_head", ShowType.InContainer, null);
        view.showForm(head);
        // The header's page id is kept so that refreshHeadPage can find the header later.
        view.getPageCache().put("head_pageid", head.getPageId());
        for (String[] expList : EXP_LISTS) {
            reloadRsmExpView(expList[0], expList[1], view);
        }
    }

    /**
     * 定位到页面的该锚点（记下当前锚点）。
     */
    public static void loadAnchor(IFormView view, String anchorKey) {
        // The key is only stored under anchor in the page cache.
        view.getPageCache().put("anchor", anchorKey);
    }

    /**
     * 个人信息块：编辑（字段可改，显示保存、取消）或只读（显示编辑）。
     */
    public static void editPreInfoButtonClick(IFormView view, Boolean edit) {
        editPanel(view, "panel_perinfo", "bar_per", edit);
    }

    /**
     * 求职意向块：编辑或只读。
     */
    public static void editJobIntentionInfoButtonClick(IFormView view, Boolean edit) {
        editPanel(view, "panel_jobintention", "bar_jobintention", edit);
    }

    /**
     * 自我描述块：编辑或只读。
     */
    public static void editSelfButtonClick(IFormView view, Boolean edit) {
        editPanel(view, "panel_selfdesc", "bar_self", edit);
    }

    /**
     * Edit mode enables the panel's fields, hides the edit button and shows save and cancel;
     * read-only does the reverse. Button keys are the bar prefix plus edit, save or cancel, e.g.
     * bar_per gives bar_peredit.
     */
    private static void editPanel(IFormView view, String panel, String bar, boolean edit) {
        view.setEnable(edit, PANEL_FIELDS.get(panel).toArray(new String[0]));
        view.setVisible(!edit, bar + "edit");
        view.setVisible(edit, bar + "save", bar + "cancel");
    }

    /**
     * 头部的编辑：隐藏头部，个人信息块可编辑。
     */
    public static void setRsmUpdateHeadDisplay(IFormView view, boolean display) {
        // Hiding the head (display false) makes the personal-info panel editable; showing it makes
        // the panel read-only again.
        view.setVisible(display, "flex_head");
        editPreInfoButtonClick(view, !display);
    }

    /**
     * 在页面缓存中记下某块编辑前的数据。
     */
    public static void cacheDataModel(IPageCache pageCache, String key, DynamicObject dataEntity) {
        // Callers must pass the panel key (e.g. panel_perinfo) as key, since reset reads the
        // snapshot back under that key.
        ResumeUtilsHelper.serialize(pageCache, key, dataEntity);
    }

    /**
     * 去掉某块编辑前的数据。
     */
    public static void removePageCache(IFormView view, String key) {
        view.getPageCache().remove(key);
    }

    /**
     * 个人信息：回到编辑前的数据并只读。
     */
    public static void resetPreInfo(IFormView view) {
        reset(view, "panel_perinfo");
        editPreInfoButtonClick(view, Boolean.FALSE);
    }

    /**
     * 求职意向：回到编辑前的数据并只读。
     */
    public static void resetJobIntentionInfo(IFormView view) {
        reset(view, "panel_jobintention");
        editJobIntentionInfoButtonClick(view, Boolean.FALSE);
    }

    /**
     * 自我描述：回到编辑前的数据并只读。
     */
    public static void resetSelfDesc(IFormView view) {
        reset(view, "panel_selfdesc");
        editSelfButtonClick(view, Boolean.FALSE);
    }

    private static void reset(IFormView view, String panel) {
        // With no snapshot the fields keep their current values, and only the caller's switch to
        // read-only takes effect.
        String cached = view.getPageCache().get(panel);
        if (cached != null) {
            DynamicObject before = SerializationUtils.deSerializeFromBase64(cached);
            PANEL_FIELDS.get(panel).forEach(field -> view.getModel().setValue(field, before.get(field)));
            // Removing the snapshot after restoring makes a second cancel a no-op.
            view.getPageCache().remove(panel);
        }
    }

    /**
     * 姓名必填，手机、邮箱至少一项且格式正确；不通过时提示并为 false。
     */
    public static boolean validData(IFormView view) {
        DynamicObject data = view.getModel().getDataEntity();
        // The three checks run in order and only the first non-empty message is shown; an empty
        // string means the check passed.
        for (String msg : new String[] {RsmCommonHelper.checkMustInput(data, view), RsmCommonHelper.checkPhoneEmail(data, view, "phone", "email"),
            RsmCommonHelper.validPhoneEmail(data, view)}) {
            if (!msg.isEmpty()) {
                view.showTipNotification(msg);
                return false;
            }
        }
        return true;
    }

    /**
     * 出生日期变化后重算年龄。
     */
    public static void handlerBirthdayChange(Date birthday, IFormView view) {
        // Clearing the birthday clears the age as well.
        view.getModel().setValue("age", birthday == null ? null : ResumeAnalysisHelper.calculateAge(birthday));
    }

    /**
     * 弹出经历页面（新增，或编辑 pkId 的缓存记录），关闭时回到 closeCallBack。
     */
    public static void showBaseForm(String entityName, Object pkId, String title, CloseCallBack closeCallBack, IFormView view) {
        BaseShowParameter parameter = FormShowHelper.createBaseFormShowParameter(entityName, pkId, ShowType.Modal, null);
        parameter.setCaption(title);
        // A null pkId opens the form for a new record; otherwise it opens that record for editing.
        parameter.setStatus(pkId == null ? OperationStatus.ADDNEW : OperationStatus.EDIT);
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
    }

    /**
     * 在容器中重新显示该类经历的列表。
     */
    public static void reloadRsmExpView(String billFormId, String targetKey, IFormView view) {
        view.showForm(FormShowHelper.createListFormShowParameter("bos_list", targetKey, billFormId, ShowType.InContainer, new HashMap<>(0)));
    }

    /**
     * 父页面数据中该类经历的分录为这些记录。
     */
    public static void setParentModelData(List<DynamicObject> exps, DynamicObject parentData, String entityName) {
        // The new collection replaces any existing entries of that entity rather than merging with
        // them.
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.addAll(exps);
        parentData.set(entityName, rows);
    }

    /**
     * 头部重新显示页面的姓名、手机等。
     */
    public static void refreshHeadPage(IFormView view) {
        IFormView headView = view.getView(view.getPageCache().get("head_pageid"));
        // Nothing happens if the header page is gone or was never shown.
        if (headView != null) {
            RsmUpdateHeadService.setHeadData(headView);
            // The header's new values reach the client through this send.
            view.sendFormAction(headView);
        }
    }

    /**
     * 上传简历文件后：记下文件，询问是否以解析结果覆盖页面（答复回到 listener）。
     */
    public static void handleAfterUpload(UploadEvent event, IFormView view, ConfirmCallBackListener listener) {
        Object[] urls = event.getUrls();
        // An upload event with no file leaves the cache and the page unchanged and shows no
        // prompt.
        if (urls == null || urls.length == 0) {
            return;
        }
        // Only the first file is kept, and it overwrites any earlier upload's entry.
        view.getPageCache().put("cache_resume_url", String.valueOf(urls[0]));
        confirmCover(view, listener);
    }

    /**
     * 询问是否以本地简历覆盖页面（答复回到 listener）。
     */
    public static void loadLocalRsmFile(IFormView view, ConfirmCallBackListener listener) {
        confirmCover(view, listener);
    }

    private static void confirmCover(IFormView view, ConfirmCallBackListener listener) {
        view.showConfirm(ResManager.loadKDString("解析出的简历信息将覆盖当前填写的信息，是否继续？", "RsmUpdateService_0", PROJECT),
                MessageBoxOptions.YesNo, ConfirmTypes.Default, listener);
    }

    /**
     * 以上传文件的解析结果填写页面。
     */
    public static void confirmUploadResume(IFormView view) {
        fillParsed(view, AddResumeBizServiceHelper.getInstance().getInputStreamByResumeUrl(view.getPageCache().get("cache_resume_url")));
    }

    /**
     * 以本地简历的解析结果填写页面。
     */
    public static void confirmUploadLocalResume(IFormView view) {
        fillParsed(view, AddResumeBizServiceHelper.getInstance().getLocalJsonResume());
    }

    private static void fillParsed(IFormView view, ResumeInfo info) {
        // Any status other than 200 shows the parser's message and leaves the page untouched.
        if (info.getResultStatus() != 200) {
            view.showTipNotification(info.getResult());
            return;
        }
        DynamicObject parsed = AddResumeBizServiceHelper.getInstance().generateResumeInfo(info);
        // Only personal-info fields are taken, and empty parsed values never overwrite the page,
        // e.g. a parsed phone of empty text keeps the phone already typed.
        for (String field : PANEL_FIELDS.get("panel_perinfo")) {
            Object value = parsed.get(field);
            if (value != null && !String.valueOf(value).isEmpty()) {
                view.getModel().setValue(field, value);
            }
        }
        refreshHeadPage(view);
    }

    /**
     * 更新链接仍有效（令牌仍存于简历上）且简历可修改；否则提示并为 false。
     */
    public static boolean checkUpdateStatus(IFormView view) {
        // The id comes from the page model, which initRsmData filled from the rsmid parameter.
        DynamicObject rsm = RsmHelper.findOne(view.getModel().getDataEntity().getLong("id"));
        Object token = view.getFormShowParameter().getCustomParam("token");
        // Once submitData blanks the token, a second submit with the same token fails here.
        if (rsm == null || token == null || !String.valueOf(token).equals(rsm.getString("updatetoken"))) {
            view.showTipNotification(ResManager.loadKDString("链接已失效。", "RsmUpdateService_1", PROJECT));
            return false;
        }
        return RsmHelper.appFileValidCanEdit(view);
    }

    /**
     * 投递后的补充简历：简历所属的应聘档案仍可修改；否则提示并为 false。
     */
    public static boolean checkDeliverStatus(IFormView view) {
        return RsmHelper.appFileValidCanEdit(view);
    }

    /**
     * 保存页面的简历与各类经历（缓存中没有的删去），令牌用过即清空，然后提示成功。
     */
    public static void submitData(IFormView view) {
        DynamicObject data = view.getModel().getDataEntity();
        long rsmId = data.getLong("id");
        DynamicObject rsm = RsmHelper.findOne(rsmId);
        ResumeUtilsHelper.copyObj(data, rsm, RsmUpdateConstants.RSMUPDATE_RSM.values().stream().collect(Collectors.toSet()));
        // Blanking the token makes the link unusable, both in RsmUpdateMainService and in
        // checkUpdateStatus.
        rsm.set("updatetoken", "");
        rsm.set("modifytime", new Date());
        new HRBaseServiceHelper("tsirm_srrsm").updateOne(rsm);
        for (String entityName : RsmUpdateConstants.RSMUPDATE_RSM.values()) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
            List<DynamicObject> rows = ResumeUtilsHelper.deserializeDynamicObject(view.getPageCache(), entityName);
            List<Object> ids = rows.stream().map(row -> row.get("id")).collect(Collectors.toList());
            // Stored rows of this resume whose ids are not in the cached list are deleted first,
            // so rows removed on the page disappear from storage.
            helper.deleteByFilter(new QFilter[] {new QFilter("rsm", "=", rsmId), new QFilter("id", "not in", ids)});
            for (DynamicObject row : rows) {
                // Each kept row is pointed at this resume and saved, whether it is new or already
                // stored.
                row.set("rsm", rsmId);
                helper.saveOne(row);
            }
        }
        view.showSuccessNotification(ResManager.loadKDString("简历已更新。", "RsmUpdateService_2", PROJECT));
    }
}
