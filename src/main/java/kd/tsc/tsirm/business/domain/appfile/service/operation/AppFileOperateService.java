/*
 * Drives the candidate-flow actions on application-file lists and detail pages: stage/status
 * change, elimination, position transfer, archive and recover. A toolbar click invokes an
 * operation whose key is the permission key plus "right", while recover uses the bare key. After
 * such an operation succeeds, the files are validated: refused files are listed in a result box
 * whose close callback continues with the accepted ids, and accepted files get a modal page or,
 * for archive, a confirm box. The ids travel through the plugin's page cache under
 * CACHE_OP_APP_FILE_IDS from openPage to the close callback, which validates them again and writes
 * the changes; the bare archive and recover keys write file status when their operation succeeds.
 * The singleton has no fields of its own, so all per-page state lives in the calling plugin, and
 * each handle method must be called from that plugin's matching event.
 */
package kd.tsc.tsirm.business.domain.appfile.service.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tsirm.business.domain.appfile.ChangeStageStatusHelper;
import kd.tsc.tsirm.business.domain.appfile.list.AppFileListHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileService;
import kd.tsc.tsirm.common.constants.appfile.AppFileConstants;
import kd.tsc.tsirm.common.constants.appfile.AppFileOperateEnum;

/**
 * 候选人流转操作：变更阶段状态、淘汰、转职位、归档与恢复。
 * 工具栏按钮（"bar" 加权限项）执行操作；打开页面的操作（权限项加 "right"）先校验档案，不能操作的档案在结果框中列出，
 * 其余档案打开操作页面（归档为确认框），页面带回数据或确认后写入档案；恢复操作直接写入档案。
 */
public class AppFileOperateService {

    /**
     * 页面缓存：打开操作页面时的档案 id（JSON）
     */
    public static final String CACHE_OP_APP_FILE_IDS = "opAppFileIds";

    /**
     * 操作参数与页面参数：要操作的档案 id
     */
    public static final String VAR_APP_FILE_IDS = "appFileIdList";

    /**
     * Resource project name passed to every ResManager.loadKDString call in this class.
     */
    private static final String PROJECT = "tsc-tsirm-business";

    /**
     * Entity of the application files that write and transferPos load, update and create.
     */
    private static final String APP_FILE = "tsirm_appfilemdl";

    /**
     * Suffix that marks the validate-then-open form of an operation key and of the result-box
     * callback id; getOperateByOpKey strips it to find the operation.
     */
    private static final String KEY_RIGHT = "right";

    /**
     * 页面缓存：转职位时是否淘汰原档案（"true"/"false"），由转职位弹窗写入
     */
    private static final String CACHE_TP_ELIMINATE = "istpeliminate";

    private static final String FORM_CHANGE_STAGE = "tsirm_changestagestatus";

    private static final String FORM_ELIMINATE = "tsirm_appfileeliminate";

    private static final String FORM_TRANSFER_POS = "tsirm_transferposlistf7";

    private static final String FORM_POSITION_F7 = "tsirm_position_f7view";

    private static final String FORM_OP_RESULT = "tsirm_appfileopresult";

    /**
     * Operations that open a page or confirm box before anything is written; RECOVER is not among
     * them and writes as soon as its operation succeeds.
     */
    private static final List<AppFileOperateEnum> OPEN_PAGE_OPERATES = Arrays.asList(AppFileOperateEnum.CHANGESTAGE,
            AppFileOperateEnum.ELIMINATE, AppFileOperateEnum.TRANSFERPOS, AppFileOperateEnum.ARCHIVE);

    /**
     * Only instance; the class keeps no instance fields, so sharing it across pages carries no
     * per-page state.
     */
    private static final AppFileOperateService INSTANCE = new AppFileOperateService();

    public static AppFileOperateService getInstance() {
        return INSTANCE;
    }

    /**
     * 详情页点击操作按钮前：档案当前所处招聘阶段没有该操作时提示并取消。
     */
    public void handleBeforeItemClick(AbstractFormPlugin plugin, BeforeItemClickEvent evt) {
        AppFileOperateEnum operate = getOperateByCtrlKey(evt.getItemKey());
        DynamicObject appFile = AppFileHelper.queryOne(plugin.getModel().getDataEntity().getLong("id"));
        // Nothing is checked when the item is not one of the enum's controls or the detail page's
        // id has no stored file.
        if (operate == null || appFile == null) {
            return;
        }
        // The pair is filled in place by handleOperateBtnAndField from the file's process and
        // stage; the new map passed alongside is not read afterwards.
        Pair<Collection<String>, Collection<String>> operationVisibleTuple = Pair.of(new HashSet<>(), new HashSet<>());
        AppFileListHelper.handleOperateBtnAndField(appFile.getLong("recruproc"), appFile.getLong("recrustg"), new HashMap<>(),
                operationVisibleTuple);
        // A ctrl key found in the right-hand collection means the file's stage does not offer this
        // action, so the click is cancelled before any operation is invoked.
        if (operationVisibleTuple.getRight().contains(operate.getCtrlKey())) {
            plugin.getView().showTipNotification(String.format(ResManager.loadKDString("候选人当前所处招聘阶段没有“%s”操作。",
                    "AppFileOperateService_0", PROJECT), getOpName(operate)));
            evt.setCancel(true);
        }
    }

    /**
     * 点击操作按钮：有权限时执行操作，打开页面的操作执行权限项加 "right" 的操作，恢复执行 recover。
     */
    public void handleItemClick(AbstractFormPlugin plugin, ItemClickEvent evt) {
        AppFileOperateEnum operate = getOperateByCtrlKey(evt.getItemKey());
        // Other buttons are left to the platform; OPEN_PAGE_OPERATES.contains(null) is false, so
        // an item with no enum entry also returns here.
        if (operate != AppFileOperateEnum.RECOVER && !OPEN_PAGE_OPERATES.contains(operate)) {
            return;
        }
        if (AppFileHelper.hasPerm(operate, plugin.getView())) {
            // Recover runs its bare key and writes directly; the others run key + "right", whose
            // success leads to validation and page opening in handleOperateAfter. Without
            // permission nothing is invoked.
            plugin.getView().invokeOperation(operate == AppFileOperateEnum.RECOVER ? operate.getOpRightKey() : operate.getOpRightKey() + KEY_RIGHT);
        }
    }

    /**
     * 列表执行操作前：没有要操作的候选人时提示并取消。
     */
    public void handleOperateBefore(AbstractFormPlugin plugin, BeforeDoOperationEventArgs evt) {
        FormOperate formOperate = (FormOperate) evt.getSource();
        // Only operations this class handles are checked; an empty id list, whether from the
        // option, the list selection or the detail id, cancels the operation before it runs.
        if (getOperateOfOperation(formOperate.getOperateKey()) != null && getAppFileIds(plugin, formOperate).isEmpty()) {
            plugin.getView().showTipNotification(ResManager.loadKDString("请选择要操作的候选人。", "AppFileOperateService_1", PROJECT));
            evt.setCancel(true);
        }
    }

    /**
     * 操作成功后：打开页面的操作校验档案并打开操作页面，归档与恢复写入档案。
     */
    public void handleOperateAfter(AbstractFormPlugin plugin, AfterDoOperationEventArgs evt) {
        String operateKey = evt.getOperateKey();
        AppFileOperateEnum operate = getOperateOfOperation(operateKey);
        // Failed operations and keys this class does not handle are ignored.
        if (operate == null || !evt.getOperationResult().isSuccess()) {
            return;
        }
        List<Long> appFileIds = getAppFileIds(plugin, (FormOperate) evt.getSource());
        // A right-suffixed key only validates and opens a page; the bare archive or recover key
        // writes the new file status here.
        if (operateKey.endsWith(KEY_RIGHT)) {
            checkAndOpenPage(plugin, operate, appFileIds);
        } else if (operate == AppFileOperateEnum.ARCHIVE) {
            // One timestamp per batch, so every status record written for this batch shares it.
            Date now = new Date();
            write(plugin, operate, appFileIds, appFile -> changeFileStatus(appFile, AppFileConstants.APP_FILE_STATUS_INVALID, now));
        } else if (operate == AppFileOperateEnum.RECOVER) {
            Date now = new Date();
            write(plugin, operate, appFileIds, appFile -> changeFileStatus(appFile, AppFileConstants.APP_FILE_STATUS_IN, now));
        }
    }

    /**
     * 操作页面关闭：结果框确定后对可以操作的档案打开操作页面；变更阶段状态、淘汰、转职位页面带回数据后写入档案。
     */
    public void handleOperateCloseCallBack(AbstractFormPlugin plugin, ClosedCallBackEvent evt) {
        Object returnData = evt.getReturnData();
        String actionId = evt.getActionId();
        AppFileOperateEnum operate = getOperateByOpKey(actionId);
        // The action id is either the bare permission key set by openPage or key + "right" set for
        // the result box; null return data means the page closed without a result, so nothing is
        // written.
        if (returnData == null || operate == null) {
            return;
        }
        if (actionId.endsWith(KEY_RIGHT)) {
            // The result box returns the accepted ids; reading each as a Number turns Integer and
            // Long values alike into longs.
            List<Long> successIds = ((Collection<?>) returnData).stream().map(id -> ((Number) id).longValue()).collect(Collectors.toList());
            if (!successIds.isEmpty()) {
                openPage(plugin, operate, successIds);
            }
            return;
        }
        // The ids come from the page cache written by openPage rather than from the current
        // selection, so the write uses the ids the page was opened for.
        List<Long> appFileIds = SerializationUtils.fromJsonStringToList(plugin.getPageCache().get(CACHE_OP_APP_FILE_IDS), Long.class);
        if (operate == AppFileOperateEnum.CHANGESTAGE) {
            changeStage(plugin, appFileIds, (DynamicObject) returnData);
        } else if (operate == AppFileOperateEnum.ELIMINATE) {
            // A zero reason id means none was chosen, and the file's existing reason is then left
            // untouched.
            long reasonId = ((DynamicObject) returnData).getLong("eliminationreason");
            Date now = new Date();
            write(plugin, operate, appFileIds, appFile -> {
                changeFileStatus(appFile, AppFileConstants.APP_FILE_STATUS_OUT, now);
                if (reasonId != 0L) {
                    appFile.set("eliminationreason", reasonId);
                }
            });
        } else if (operate == AppFileOperateEnum.TRANSFERPOS) {
            transferPos(plugin, appFileIds, (ListSelectedRowCollection) returnData);
        }
    }

    private void checkAndOpenPage(AbstractFormPlugin plugin, AppFileOperateEnum operate, List<Long> appFileIds) {
        List<String> errors = new ArrayList<>();
        List<Long> validIds = validate(operate, appFileIds, errors);
        // Stage changes require every valid file to share one recruproc; with more than one
        // process only a tip is shown and no page or result box opens, not even for the valid ids.
        if (operate == AppFileOperateEnum.CHANGESTAGE && !validIds.isEmpty()) {
            Set<Long> procIds = new HashSet<>();
            for (DynamicObject appFile : AppFileHelper.queryAppFiles(validIds, "recruproc")) {
                procIds.add(appFile.getLong("recruproc"));
            }
            if (procIds.size() > 1) {
                plugin.getView().showTipNotification(String.format(ResManager.loadKDString("所选候选人不在同一招聘流程中，无法一起进行“%s”。",
                        "AppFileOperateService_2", PROJECT), getOpName(operate)));
                return;
            }
        }
        // With no refusals the operation page opens straight away, without a result box.
        if (errors.isEmpty()) {
            openPage(plugin, operate, validIds);
            return;
        }
        // Example: 5 selected and 2 refused gives 5, 3 and 2 in the title. The result box gets a
        // key + "right" callback only when at least one file passed, so closing it can continue
        // with those ids.
        String title = String.format(ResManager.loadKDString("共%s位候选人，%s位可以进行“%s”，%s位不能进行。", "AppFileOperateService_3", PROJECT),
                appFileIds.size(), validIds.size(), getOpName(operate), errors.size());
        showResult(plugin, title, errors, validIds, appFileIds.size(),
                validIds.isEmpty() ? null : new CloseCallBack(plugin, operate.getOpRightKey() + KEY_RIGHT));
    }

    /**
     * 可以进行该操作的档案：恢复要求档案已淘汰或已失效，其他操作要求档案在流程中且未被锁定；不能操作的档案的原因放入 errors。
     */
    private List<Long> validate(AppFileOperateEnum operate, List<Long> appFileIds, List<String> errors) {
        if (operate == AppFileOperateEnum.RECOVER) {
            // Recover checks file status itself instead of using the in-process and lock
            // validation; ids with no stored file are neither accepted nor reported.
            List<Long> validIds = new ArrayList<>(appFileIds.size());
            for (DynamicObject appFile : AppFileHelper.queryAppFiles(appFileIds, "id,name,filestatus")) {
                if (AppFileHelper.isOut(appFile) || AppFileHelper.isInvalid(appFile)) {
                    validIds.add(appFile.getLong("id"));
                } else {
                    errors.add(String.format(AppFileResManagerHelper.getFileStatusErrorTip(), appFile.getString("name"),
                            AppFileHelper.getFileStatusDesc(appFile), getOpName(operate)));
                }
            }
            return validIds;
        }
        // Other operations use the shared in-process and lock validation; each error's message
        // goes into errors and its pk value marks that id as refused.
        Set<Object> failedIds = new HashSet<>();
        for (OperateErrorInfo errorInfo : AppFileService.getInstance().validateAppFileInProcessAndLocked(appFileIds).getAllErrorInfo()) {
            errors.add(errorInfo.getMessage());
            failedIds.add(errorInfo.getPkValue());
        }
        // Filtering the input list keeps the caller's order; an id is dropped when it equals one
        // of the errors' pk values.
        return appFileIds.stream().filter(id -> !failedIds.contains(id)).collect(Collectors.toList());
    }

    /**
     * 打开操作页面（归档为确认框），档案 id 存入页面缓存。
     */
    private void openPage(AbstractFormPlugin plugin, AppFileOperateEnum operate, List<Long> appFileIds) {
        // Cached before anything opens, because handleOperateCloseCallBack reads the ids back from
        // here.
        plugin.getPageCache().put(CACHE_OP_APP_FILE_IDS, SerializationUtils.toJsonString(appFileIds));
        if (operate == AppFileOperateEnum.ARCHIVE) {
            // Archive asks only for confirmation, showing the number of cached ids; the listener's
            // callback id is the bare permission key.
            plugin.getView().showConfirm(String.format(ResManager.loadKDString("确定要将选中的%s位候选人归档吗？", "AppFileOperateService_4", PROJECT),
                    appFileIds.size()), MessageBoxOptions.OKCancel, ConfirmTypes.Default, new ConfirmCallBackListener(operate.getOpRightKey(), plugin));
            return;
        }
        FormShowParameter parameter;
        if (operate == AppFileOperateEnum.TRANSFERPOS) {
            // Cleared so an eliminate choice from an earlier transfer does not carry over;
            // transferPos reads a missing value as false.
            plugin.getPageCache().remove(CACHE_TP_ELIMINATE);
            ListShowParameter listParameter = new ListShowParameter();
            listParameter.setFormId(FORM_TRANSFER_POS);
            listParameter.setBillFormId(FORM_POSITION_F7);
            listParameter.setLookUp(true);
            // The lookup offers only positions whose positionstatus is A or C.
            listParameter.getListFilterParameter().getQFilters().add(new QFilter("positionstatus", "in", Arrays.asList("A", "C")));
            parameter = listParameter;
        } else {
            parameter = new FormShowParameter();
            parameter.setFormId(operate == AppFileOperateEnum.CHANGESTAGE ? FORM_CHANGE_STAGE : FORM_ELIMINATE);
            // Only the stage-change and elimination pages get the ids as a custom parameter; the
            // position lookup does not.
            parameter.setCustomParam(VAR_APP_FILE_IDS, appFileIds);
        }
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The callback id has no "right" suffix, so closing the page routes to the writing branch
        // of handleOperateCloseCallBack.
        parameter.setCloseCallBack(new CloseCallBack(plugin, operate.getOpRightKey()));
        plugin.getView().showForm(parameter);
    }

    /**
     * 变更阶段状态：写入档案的阶段、状态与进入环节时间，并记一条招聘轨迹。
     */
    private void changeStage(AbstractFormPlugin plugin, List<Long> appFileIds, DynamicObject data) {
        long stageId = data.getLong("recruitmentstage");
        long statusId = data.getLong("recruitmentstatus");
        long reasonId = data.getLong("reason");
        // Stage and status are both required; the reason may be zero and is then left off the
        // trace.
        if (stageId == 0L || statusId == 0L) {
            plugin.getView().showTipNotification(ResManager.loadKDString("请选择招聘阶段与候选人状态。", "AppFileOperateService_5", PROJECT));
            return;
        }
        Date now = new Date();
        // Each file gets the new values and the shared timestamp, and its trace is saved inside
        // the change, before write updates that file.
        write(plugin, AppFileOperateEnum.CHANGESTAGE, appFileIds, appFile -> {
            appFile.set("recrustg", stageId);
            appFile.set("recrustat", statusId);
            appFile.set("enterlinktime", now);
            addTrace(appFile.getLong("id"), stageId, statusId, reasonId, now);
        });
    }

    /**
     * 转职位：为每个档案在所选职位下新建一份流程中的档案（进入职位招聘流程的第一个阶段与状态），选择淘汰时原档案改为已淘汰。
     */
    private void transferPos(AbstractFormPlugin plugin, List<Long> appFileIds, ListSelectedRowCollection selectedRows) {
        // An empty selection means the lookup closed without a choice: nothing is written and no
        // message is shown.
        if (selectedRows.isEmpty()) {
            return;
        }
        // Only the first selected row is used as the target position.
        DynamicObject position = new HRBaseServiceHelper("tsirm_position").queryOne(selectedRows.get(0).getPrimaryKeyValue());
        // A missing cache value parses as false, so the original file is kept unless "true" was
        // written.
        boolean isEliminate = Boolean.parseBoolean(plugin.getPageCache().get(CACHE_TP_ELIMINATE));
        long procId = position.getLong("manageinfo.recruproc");
        DynamicObjectCollection stages = ChangeStageStatusHelper.queryProcessEntryStage(procId);
        // The entry stage and its first status come from the position's process; 0 stands for none
        // and leaves that field unset on the new file.
        long stageId = stages.isEmpty() ? 0L : stages.get(0).getLong("rqmtstg");
        DynamicObjectCollection statuses = stages.isEmpty() ? new DynamicObjectCollection() : stages.get(0).getDynamicObjectCollection("subentryentity");
        long statusId = statuses.isEmpty() ? 0L : statuses.get(0).getLong("jobstatus");
        Date now = new Date();
        List<String> errors = new ArrayList<>();
        // Files are validated again at write time, and refused ones get the same messages as in
        // checkAndOpenPage.
        List<Long> validIds = validate(AppFileOperateEnum.TRANSFERPOS, appFileIds, errors);
        List<Long> doneIds = new ArrayList<>(validIds.size());
        HRBaseServiceHelper helper = new HRBaseServiceHelper(APP_FILE);
        for (DynamicObject appFile : helper.loadDynamicObjectArray(new QFilter[] {new QFilter("id", "in", validIds)})) {
            // A file already in the target position is reported and skipped, so it is neither
            // copied nor eliminated.
            if (appFile.getLong("position") == position.getLong("id")) {
                errors.add(String.format(ResManager.loadKDString("%s已在职位“%s”中。", "AppFileOperateService_6", PROJECT),
                        appFile.getString("name"), position.getString("name")));
                continue;
            }
            // The new file copies name, appres and stdrsm from the original and takes position,
            // createorg and process from the target; its other fields stay at the entity defaults.
            DynamicObject newAppFile = helper.generateEmptyDynamicObject();
            newAppFile.set("name", appFile.get("name"));
            newAppFile.set("appres", appFile.get("appres"));
            newAppFile.set("stdrsm", appFile.get("stdrsm"));
            newAppFile.set("position", position.getLong("id"));
            newAppFile.set("createorg", position.get("createorg"));
            newAppFile.set("recruproc", procId);
            if (stageId != 0L) {
                newAppFile.set("recrustg", stageId);
            }
            if (statusId != 0L) {
                newAppFile.set("recrustat", statusId);
            }
            newAppFile.set("filestatus", AppFileConstants.APP_FILE_STATUS_IN);
            newAppFile.set("enterlinktime", now);
            newAppFile.set("createtime", now);
            // The return value of saveOne is used as the new file's id for its trace.
            Object newAppFileId = helper.saveOne(newAppFile);
            if (stageId != 0L) {
                addTrace(((Number) newAppFileId).longValue(), stageId, statusId, 0L, now);
            }
            // The original is eliminated only after its copy has been saved.
            if (isEliminate) {
                changeFileStatus(appFile, AppFileConstants.APP_FILE_STATUS_OUT, now);
                helper.updateOne(appFile);
            }
            // Example: 3 valid files with one already in the position gives 2 done ids and one
            // extra error on top of the validation errors.
            doneIds.add(appFile.getLong("id"));
        }
        showWriteResult(plugin, AppFileOperateEnum.TRANSFERPOS, appFileIds.size(), doneIds, errors);
    }

    /**
     * 对可以操作的档案做修改并保存，再显示结果。
     */
    private void write(AbstractFormPlugin plugin, AppFileOperateEnum operate, List<Long> appFileIds, Consumer<DynamicObject> change) {
        List<String> errors = new ArrayList<>();
        // Validation is repeated here, so files whose state changed after the page opened are
        // refused rather than overwritten.
        List<Long> validIds = validate(operate, appFileIds, errors);
        HRBaseServiceHelper helper = new HRBaseServiceHelper(APP_FILE);
        // Files are changed and updated one at a time; records saved by the change, such as status
        // records and traces, are saved before that file's update.
        for (DynamicObject appFile : helper.loadDynamicObjectArray(new QFilter[] {new QFilter("id", "in", validIds)})) {
            change.accept(appFile);
            helper.updateOne(appFile);
        }
        // validIds are reported as done, and the full input size is the total shown in the title.
        showWriteResult(plugin, operate, appFileIds.size(), validIds, errors);
    }

    /**
     * 全部成功时提示成功，否则显示失败原因；详情页随后刷新。
     */
    private void showWriteResult(AbstractFormPlugin plugin, AppFileOperateEnum operate, int total, List<Long> doneIds, List<String> errors) {
        if (errors.isEmpty()) {
            plugin.getView().showSuccessNotification(String.format(ResManager.loadKDString("“%s”成功。", "AppFileOperateService_7", PROJECT),
                    getOpName(operate)));
        } else {
            // Example: 4 candidates with 3 done and 1 error gives 4, 3 and 1 in the title.
            String title = String.format(ResManager.loadKDString("共%s位候选人，“%s”成功%s位，失败%s位。", "AppFileOperateService_8", PROJECT),
                    total, getOpName(operate), doneIds.size(), errors.size());
            // No close callback here, so closing this result box starts nothing further.
            showResult(plugin, title, errors, doneIds, total, null);
        }
        // Detail pages refresh to show the written values; list plugins skip this.
        if (!(plugin instanceof AbstractListPlugin)) {
            plugin.getView().invokeOperation("refresh");
        }
    }

    /**
     * 只有一位候选人时直接提示原因，否则打开结果框：标题、失败原因与成功的档案 id。
     */
    private void showResult(AbstractFormPlugin plugin, String title, List<String> errors, List<Long> successIds, int total,
            CloseCallBack closeCallBack) {
        // Both callers reach here only with errors non-empty, so for a single candidate its first
        // message exists and is shown as a notification instead of a box.
        if (total == 1) {
            plugin.getView().showErrorNotification(errors.get(0));
            return;
        }
        // The result form gets the title, the error messages and the success ids as custom params;
        // the optional callback lets its return value continue the flow.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(FORM_OP_RESULT);
        parameter.setShowTitle(false);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("title", title);
        parameter.setCustomParam("errorMsg", errors);
        parameter.setCustomParam("successPkIds", successIds);
        if (closeCallBack != null) {
            parameter.setCloseCallBack(closeCallBack);
        }
        plugin.getView().showForm(parameter);
    }

    /**
     * 改变档案状态，并记一条档案状态变更记录。
     */
    private static void changeFileStatus(DynamicObject appFile, String fileStatus, Date now) {
        // Only the in-memory file changes here and the caller saves it, while the status record is
        // saved at once.
        appFile.set("filestatus", fileStatus);
        HRBaseServiceHelper recordHelper = new HRBaseServiceHelper("tsirm_appfilestattrace");
        DynamicObject record = recordHelper.generateEmptyDynamicObject();
        record.set("appfile", appFile.getLong("id"));
        record.set("newfilestatus", fileStatus);
        record.set("operatetime", now);
        recordHelper.saveOne(record);
    }

    /**
     * 记一条招聘轨迹：档案在该时间进入该阶段与状态。
     */
    private static void addTrace(long appFileId, long stageId, long statusId, long reasonId, Date now) {
        // The stage is always written; a zero status or reason leaves that field empty, and entry
        // time and creation time both take the given timestamp.
        HRBaseServiceHelper traceHelper = new HRBaseServiceHelper("tsirm_appfiletrace");
        DynamicObject trace = traceHelper.generateEmptyDynamicObject();
        trace.set("appfile", appFileId);
        trace.set("inrecrustg", stageId);
        if (statusId != 0L) {
            trace.set("inrecrustat", statusId);
        }
        if (reasonId != 0L) {
            trace.set("reason", reasonId);
        }
        trace.set("inctlinktime", now);
        trace.set("createtime", now);
        traceHelper.saveOne(trace);
    }

    /**
     * 要操作的档案 id：操作参数中的，否则列表选中的行，否则详情页的档案。
     */
    private static List<Long> getAppFileIds(AbstractFormPlugin plugin, FormOperate formOperate) {
        RefObject<String> appFileIds = new RefObject<>();
        // Ids passed as JSON in the operation option take precedence over the list selection and
        // the detail page.
        if (formOperate.getOption() != null && formOperate.getOption().tryGetVariableValue(VAR_APP_FILE_IDS, appFileIds)
                && appFileIds.getValue() != null) {
            return SerializationUtils.fromJsonStringToList(appFileIds.getValue(), Long.class);
        }
        if (plugin instanceof AbstractListPlugin) {
            // The primary keys of the selected rows are cast to Long.
            return ((AbstractListPlugin) plugin).getSelectedRows().stream().map(row -> (Long) row.getPrimaryKeyValue())
                    .collect(Collectors.toList());
        }
        long appFileId = plugin.getModel().getDataEntity().getLong("id");
        List<Long> ids = new ArrayList<>(1);
        // An unsaved detail page (id 0) yields an empty list, which handleOperateBefore turns into
        // a cancel.
        if (appFileId != 0L) {
            ids.add(appFileId);
        }
        return ids;
    }

    private static AppFileOperateEnum getOperateByCtrlKey(String ctrlKey) {
        // Linear scan over the enum; returns null when no entry has this ctrl key.
        for (AppFileOperateEnum operate : AppFileOperateEnum.values()) {
            if (operate.getCtrlKey().equals(ctrlKey)) {
                return operate;
            }
        }
        return null;
    }

    /**
     * 这里处理的操作：打开页面的操作（权限项加 "right"）、归档与恢复；其他为 null。
     */
    private static AppFileOperateEnum getOperateOfOperation(String operateKey) {
        AppFileOperateEnum operate = getOperateByOpKey(operateKey);
        // Bare keys of the page-opening operations are excluded: only their right-suffixed form
        // and the bare archive and recover keys count. Example: k + "right" with k the
        // change-stage key gives CHANGESTAGE, but bare k gives null.
        boolean isOperation = operateKey.endsWith(KEY_RIGHT) || operate == AppFileOperateEnum.ARCHIVE || operate == AppFileOperateEnum.RECOVER;
        return isOperation ? operate : null;
    }

    /**
     * 操作标识或回调标识对应的操作：打开页面的操作为权限项或权限项加 "right"，另有恢复；其他为 null。
     */
    private static AppFileOperateEnum getOperateByOpKey(String operateKey) {
        // The suffix is removed before matching, so a key and its right-suffixed form map to the
        // same page-opening operation.
        String opRightKey = operateKey.endsWith(KEY_RIGHT) ? operateKey.substring(0, operateKey.length() - KEY_RIGHT.length()) : operateKey;
        for (AppFileOperateEnum operate : OPEN_PAGE_OPERATES) {
            if (operate.getOpRightKey().equals(opRightKey)) {
                return operate;
            }
        }
        // Recover matches only its bare key; the recover key plus "right" gives null.
        return AppFileOperateEnum.RECOVER.getOpRightKey().equals(operateKey) ? AppFileOperateEnum.RECOVER : null;
    }

    private static String getOpName(AppFileOperateEnum operate) {
        // The display name comes from the enum's lookup by permission key and is used in every tip
        // and title here.
        return AppFileOperateEnum.getOpName(operate.getOpRightKey());
    }
}
