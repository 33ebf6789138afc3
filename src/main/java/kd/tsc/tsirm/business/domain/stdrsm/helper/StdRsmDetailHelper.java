/*
 * Drives the standard resume detail page. initPageData fills the model from one version's data
 * keyed by entity number. clickEntryEvent routes button keys to the four info blocks, which switch
 * between view and edit and save back to tsirm_stdrsm. It also routes them to the five experience
 * kinds, which open the experience entity's form or delete a row. Through the page cache,
 * "stdRsmId" must hold the current resume id before saving or opening forms, and
 * "<block>_changeDec" holds the unsaved-change description that cancel checks.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;

/**
 * 标准简历详情页面：按版本填充页面，信息块的编辑、保存、取消，经历的新增、修改、删除。
 */
public class StdRsmDetailHelper {

    private static final String PROJECT = "tsc-tsirm-business";

    /**
     * 信息块：个人信息、联系方式、求职意向、自我评价。
     */
    private static final List<String> BLOCKS = List.of("personalinfo", "contactinfo", "jobintention", "selfevlut");

    /**
     * 经历标签的类别对应的页面分录与经历实体（经历实体也是其编辑页面）。
     */
    private static final Map<String, String[]> ENTRIES = Map.of(
            "edu", new String[] {"eduexpentry", "tsirm_stdeduexp"},
            "work", new String[] {"workexpentry", "tsirm_stdworkexp"},
            "prj", new String[] {"prjexpentry", "tsirm_stdprjexp"},
            "lang", new String[] {"langablentry", "tsirm_stdlangabl"},
            "relation", new String[] {"relationworkentry", "tsirm_stdrelationwork"});

    /**
     * 简历的经历实体对应的页面分录。
     */
    private static final Map<String, String> ENTRY_OF_ENTITY = Map.of("tsirm_stdeduexp", "eduexpentry",
            "tsirm_stdworkexp", "workexpentry", "tsirm_stdprjexp", "prjexpentry", "tsirm_stdlangabl", "langablentry",
            "tsirm_stdrelationwork", "relationworkentry", "tsirm_stdposorgrel", "posorgrelentry");

    /**
     * 用一个版本的简历填充页面：简历字段、工作年限显示与各经历分录（不触发值改变）。
     */
    public static void initPageData(IFormView view, Map<String, DynamicObjectCollection> stdRsmData) {
        IDataModel model = view.getModel();
        model.beginInit();
        DynamicObjectCollection main = stdRsmData.get("tsirm_stdrsm");
        if (main != null && !main.isEmpty()) {
            DynamicObject stdRsm = main.get(0);
            // Every property of the version row is copied by name; id is skipped so the version's
            // id does not replace the page's own.
            stdRsm.values().forEach((key, value) -> {
                if (!"id".equals(key)) {
                    model.setValue(key, value);
                }
            });
            setWorkingYears(model, stdRsm);
        }
        stdRsmData.forEach((entity, rows) -> {
            // Entities missing from ENTRY_OF_ENTITY, including tsirm_stdrsm itself, are skipped.
            // tsirm_stdposorgrel is filled here even though ENTRIES gives it no buttons.
            String entryKey = ENTRY_OF_ENTITY.get(entity);
            if (entryKey == null) {
                return;
            }
            // Rows are cleared first, so switching versions replaces entries rather than
            // appending, and an entity with no rows leaves its entry empty.
            model.deleteEntryData(entryKey);
            TableValueSetter setter = new TableValueSetter();
            for (int i = 0; i < rows.size(); i++) {
                // row copies the loop index because the lambda can capture only an effectively
                // final variable.
                int row = i;
                rows.get(i).values().forEach((key, value) -> setter.set(key, value, row));
            }
            ((AbstractFormDataModel) model).batchCreateNewEntryRow(entryKey, setter);
        });
        model.endInit();
    }

    /**
     * 工作年限的显示值（月数转为“N年M个月”）。
     */
    public static void setWorkingYears(IDataModel model, DynamicObject stdRsm) {
        model.setValue("showworkingyears", ResumeAnalysisHelper.getWorkYearShow(stdRsm.getInt("workingyears")));
    }

    /**
     * 详情页面上的按钮与标签：信息块的 edit、save、cancel（有修改时先确认），经历的 add、edit、del（del 在确认后）。
     */
    public static void clickEntryEvent(AbstractFormPlugin plugin, String key) {
        IFormView view = plugin.getView();
        // Block keys are tested before experience keys, and each block match returns at once; keys
        // are built as block name plus edit, save or cancel, e.g. personalinfosave.
        for (String block : BLOCKS) {
            if (key.equals(block + "edit")) {
                setBlockEditing(view, block, true);
                return;
            }
            if (key.equals(block + "save")) {
                saveBlock(view, block);
                return;
            }
            if (key.equals(block + "cancel")) {
                // A non-empty change description triggers a confirm whose callback id is the
                // cancel key itself, so the plugin's confirm handler receives the same key again.
                String changes = view.getPageCache().get(block + "_changeDec");
                if (changes == null || changes.isEmpty()) {
                    setBlockEditing(view, block, false);
                } else {
                    view.showConfirm(String.format(ResManager.loadKDString("修改的内容（%s）尚未保存，确定放弃修改吗？",
                            "StdRsmDetailHelper_0", PROJECT), changes), MessageBoxOptions.OKCancel, ConfirmTypes.Default,
                            new ConfirmCallBackListener(key, plugin));
                }
                return;
            }
        }
        // Experience keys have the form add/edit/del + kind + lbl, e.g. addedulbl for
        // tsirm_stdeduexp. The loop continues after a match, but no other kind can match the same
        // key.
        for (Map.Entry<String, String[]> entry : ENTRIES.entrySet()) {
            String kind = entry.getKey();
            String entryKey = entry.getValue()[0];
            String entity = entry.getValue()[1];
            if (key.equals("add" + kind + "lbl")) {
                showEntryForm(plugin, key, entity, null);
            } else if (key.equals("edit" + kind + "lbl")) {
                // Edit uses the entry's current row; with no rows the id is null and the form
                // opens as a new record.
                showEntryForm(plugin, key, entity, currentEntryId(view, entryKey));
            } else if (key.equals("del" + kind + "lbl")) {
                Long entryId = currentEntryId(view, entryKey);
                // With no rows nothing is deleted; otherwise the row is removed by filter and the
                // page reloads through the refresh operation.
                if (entryId != null) {
                    new HRBaseServiceHelper(entity).deleteByFilter(new QFilter[] {new QFilter("id", "=", entryId)});
                    view.invokeOperation("refresh");
                }
            }
        }
    }

    private static Long currentEntryId(IFormView view, String entryKey) {
        IDataModel model = view.getModel();
        if (model.getEntryRowCount(entryKey) == 0) {
            return null;
        }
        // The id comes from the selected row, which initPageData filled from the experience
        // records.
        return model.getEntryRowEntity(entryKey, model.getEntryCurrentRowIndex(entryKey)).getLong("id");
    }

    /**
     * 打开经历的编辑页面：新增时带上简历 id，修改时为该经历；关闭后回到详情页面刷新。
     */
    private static void showEntryForm(AbstractFormPlugin plugin, String key, String entity, Long entryId) {
        IFormView view = plugin.getView();
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(entity);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The cached stdRsmId goes to the child as its id parameter in both modes, so a new row
        // can be tied to the resume.
        parameter.setCustomParam("id", view.getPageCache().get("stdRsmId"));
        if (entryId != null) {
            // setPkId opens the existing experience in EDIT status; without it the form starts a
            // new record.
            parameter.setPkId(entryId);
            parameter.setStatus(OperationStatus.EDIT);
        } else {
            parameter.setStatus(OperationStatus.ADDNEW);
        }
        // The close callback carries the clicked key, so the plugin can tell which action closed
        // the dialog.
        parameter.setCloseCallBack(new CloseCallBack(plugin, key));
        view.showForm(parameter);
    }

    /**
     * 信息块进入或退出编辑：切换编辑、保存、取消按钮，块内字段可编辑与否。
     */
    private static void setBlockEditing(IFormView view, String block, boolean editing) {
        view.setVisible(!editing, block + "edit");
        view.setVisible(editing, block + "save", block + "cancel");
        Container container = view.getControl(block);
        // Every direct item of the block container is toggled, so the block's fields become
        // editable or read-only together.
        for (Control item : container.getItems()) {
            view.setEnable(editing, item.getKey());
        }
        if (!editing) {
            // Leaving edit mode drops the pending change description, so the next cancel on this
            // block closes without a confirm.
            view.getPageCache().remove(block + "_changeDec");
        }
    }

    /**
     * 保存信息块：块内字段（工作年限显示为工作年限月数）写回标准简历，退出编辑。
     */
    private static void saveBlock(IFormView view, String block) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_stdrsm");
        // Reads the stored row rather than the page's version data, and overwrites only the fields
        // in this block.
        DynamicObject stdRsm = helper.queryOne(Long.valueOf(view.getPageCache().get("stdRsmId")));
        IDataModel model = view.getModel();
        Container container = view.getControl(block);
        for (Control item : container.getItems()) {
            // The display field showworkingyears maps to the stored month count workingyears, and
            // the model's workingyears value is written in its place.
            String key = "showworkingyears".equals(item.getKey()) ? "workingyears" : item.getKey();
            stdRsm.set(key, model.getValue(key));
        }
        helper.updateOne(stdRsm);
        view.showSuccessNotification(ResManager.loadKDString("保存成功", "StdRsmDetailHelper_1", PROJECT));
        // Edit mode ends only after updateOne returns and the success notice is shown.
        setBlockEditing(view, block, false);
    }
}
