/*
 * Supports the recommend-for-screening page. It sorts application files by status and lock state
 * before recommending, builds the embedded selected-candidates and message-template panels, and
 * saves the recommendation. The file ids come from the selected panel, whose page id is read from
 * the page cache under the panel's form id, or else from the page's custom parameter.
 * saveModelAndClosePage writes one recommendation row, then one task per file and presentee pair
 * not covered by excluded tasks. It then asks the embedded message template view to send messages
 * and closes the page.
 */
package kd.tsc.tsirm.business.domain.resumefilter.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileService;
import kd.tsc.tsirm.common.constants.appfile.AppFileConstants;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMessageService;
import kd.tsc.tsrbd.common.constants.CfgMsgTemplateConstants;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 简历筛选相关的档案校验，及推荐筛选的保存。
 */
public class ResumefilterBusinessHelper {

    private static final String SELECTED_APP_FILE = "tsirm_selectedappfile";

    /**
     * 按档案状态分开：左边为流程中、可继续操作的档案，右边为其余档案。
     */
    public static Pair<List<Long>, List<Long>> checkFileGetEffectiveList(List<Long> appFileIds) {
        List<Long> effective = new ArrayList<>(appFileIds.size());
        List<Long> invalid = new ArrayList<>();
        for (DynamicObject appFile : AppFileHelper.queryAppFiles(appFileIds, "id,filestatus")) {
            // Files whose status equals the in-process constant go to the left list and every
            // other status to the right. Ids that load no file appear in neither list.
            if (AppFileConstants.APP_FILE_STATUS_IN.equals(appFile.getString("filestatus"))) {
                effective.add(appFile.getLong("id"));
            } else {
                invalid.add(appFile.getLong("id"));
            }
        }
        return Pair.of(effective, invalid);
    }

    /**
     * 推荐筛选的档案：已选候选人面板中的档案，面板未打开时为参数 appFileIdList。
     */
    @SuppressWarnings("unchecked")
    public static List<Long> getAppFileIds(IFormView view) {
        // The selected panel's page id is stored under the form id tsirm_selectedappfile. When
        // that id is missing or no view comes back for it, the page's custom parameter is used
        // instead.
        String pageId = view.getPageCache().get(SELECTED_APP_FILE);
        IFormView selectedView = pageId == null ? null : view.getView(pageId);
        if (selectedView != null) {
            return SelectedAppFileService.getInstance().getSelectedAppFileIds(selectedView);
        }
        List<Long> ids = (List<Long>) view.getFormShowParameter().getCustomParam("appFileIdList");
        // A missing parameter yields a new empty list rather than null.
        return ids == null ? new ArrayList<>() : ids;
    }

    /**
     * 被推荐人（presentee）的用户 id。
     */
    public static List<Long> getPresenteeIds(IFormView view) {
        // Each presentee row's fbasedataid user must be set. The ids keep the row order,
        // duplicates included.
        DynamicObjectCollection presentees = (DynamicObjectCollection) view.getModel().getValue("presentee");
        List<Long> ids = new ArrayList<>(presentees.size());
        for (DynamicObject presentee : presentees) {
            ids.add(presentee.getDynamicObject("fbasedataid").getLong("id"));
        }
        return ids;
    }

    /**
     * 嵌入的已选候选人面板。
     */
    public static FormShowParameter getSelectedAppFileShowParameter(List<Long> appFileIds) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(SELECTED_APP_FILE);
        parameter.setShowTitle(false);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey("flexpanel_selected");
        // The ids are passed as a JSON string, so the panel has to parse them back.
        parameter.setCustomParam("appFileIds", SerializationUtils.toJsonString(appFileIds));
        return parameter;
    }

    /**
     * 嵌入的筛选消息模板：参数 filterrsmlist 为候选人行的 JSON 文本，filterrsmcount 为行数。
     */
    public static FormShowParameter getResumeFilterMsgTpl(List<Long> appFileIds) {
        List<Map<String, Object>> dataList = new ArrayList<>(appFileIds.size());
        for (DynamicObject appFile : AppFileDataHelper.queryAppFileNameAndPhoto(appFileIds)) {
            // Each row comes from ResumerFilterBiz with the file's candidate and position. The
            // count parameter equals the number of files found, which can be fewer than the ids
            // given.
            dataList.add(ResumerFilterBiz.init().setCandidateMap(appFile.getDynamicObject("appres"),
                    appFile.getDynamicObject("position"), null));
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(CfgMsgTemplateConstants.MSG_TEMPLATE_INTEGRATE);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey("flexpanel_msgtpl");
        parameter.setCustomParam("filterrsmlist", JSON.toJSONString(dataList));
        parameter.setCustomParam("filterrsmcount", dataList.size());
        return parameter;
    }

    /**
     * 档案是否都在流程中且未锁定：都可以时为 (true, null)；都不可以时为 (false, 提示)；
     * 部分可以时为 (false, 锁定提示框的参数)，其 successPkIds 为可继续的档案 id。
     */
    public static Pair<Boolean, Object> checkAppfileLocked(List<Long> appFileIds) {
        ValidateResult result = AppFileService.getInstance().validateAppFileInProcessAndLocked(appFileIds);
        // No error info means every file can be recommended.
        if (result.getAllErrorInfo().isEmpty()) {
            return Pair.of(Boolean.TRUE, null);
        }
        // Failed ids go into a set, so a file with several errors is counted once while each of
        // its messages is kept.
        Set<Object> failIds = new HashSet<>();
        List<String> messages = new ArrayList<>();
        for (OperateErrorInfo errorInfo : result.getAllErrorInfo()) {
            failIds.add(errorInfo.getPkValue());
            messages.add(errorInfo.getMessage());
        }
        JSONArray successPkIds = new JSONArray();
        // Successful ids keep the order of appFileIds, and exclusion depends on the error pk
        // values being equal to these Long ids. For example, ids [1,2,3] with errors on 2 give
        // successes [1,3], and the title reads 3 in total, 2 able to continue and 1 failed.
        appFileIds.stream().filter(id -> !failIds.contains(id)).forEach(successPkIds::add);
        if (successPkIds.isEmpty()) {
            // When no file can continue, the messages are joined with newlines into one text for
            // the caller to show.
            return Pair.of(Boolean.FALSE, String.join("\n", messages));
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tsirm_filterlockresult");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("title", String.format(ResManager.loadKDString("共%1$s个候选人，可以继续推荐%2$s个，失败%3$s个",
                "ResumefilterBusinessHelper_0", "tsc-tsirm-business"), appFileIds.size(), successPkIds.size(), failIds.size()));
        parameter.setCustomParam("messages", messages);
        parameter.setCustomParam("successPkIds", successPkIds);
        return Pair.of(Boolean.FALSE, parameter);
    }

    /**
     * 保存推荐（全部已选档案），发消息并关闭页面；excludedTaskIds 为不再重复推荐的已有任务。
     */
    public static void saveModelAndClosePage(List<Long> excludedTaskIds, IFormView view) {
        // Uses all the files currently selected on the page.
        saveModelAndClosePage(excludedTaskIds, view, getAppFileIds(view));
    }

    /**
     * 保存推荐：一行推荐记录，及每个档案、每个被推荐人一个筛选任务（不再重复推荐的已有任务的档案和处理人除外），
     * 经嵌入的消息模板发消息给被推荐人，关闭页面。
     */
    public static void saveModelAndClosePage(List<Long> excludedTaskIds, IFormView view, List<Long> appFileIds) {
        Set<String> excluded = new HashSet<>();
        if (excludedTaskIds != null && !excludedTaskIds.isEmpty()) {
            for (DynamicObject task : ResumeFilterHelper.queryResumeFilterTasks(excludedTaskIds, new String[] {"appfile", "filterhandlepeople"})) {
                // Each excluded task becomes a fileId_handlerId key. For example, a task for file
                // 10 and user 20 gives 10_20, and that pair is skipped below.
                excluded.add(task.getLong("appfile.id") + "_" + task.getLong("filterhandlepeople.id"));
            }
        }
        HRBaseServiceHelper recommendHelper = new HRBaseServiceHelper("tsirm_filterrecommend");
        DynamicObject recommend = recommendHelper.generateEmptyDynamicObject();
        Date now = new Date();
        recommend.set("txtfilterremarks", view.getModel().getValue("txtfilterremarks"));
        recommend.set("dtfilterrecommendtime", now);
        recommend.set("creator", TSCRequestContext.getUserId());
        // The recommendation is saved first so that its returned id can be written into each
        // task's resscr.
        Object recommendId = recommendHelper.saveOne(recommend);

        List<Long> presenteeIds = getPresenteeIds(view);
        for (DynamicObject appFile : AppFileDataHelper.queryAppFileNameAndPhoto(appFileIds)) {
            for (Long presenteeId : presenteeIds) {
                // Every pair not listed through an excluded task gets a new task.
                if (excluded.contains(appFile.getLong("id") + "_" + presenteeId)) {
                    continue;
                }
                DynamicObject task = ResumeFilterHelper.RESUME_FILTER_TASK_HELPER.generateEmptyDynamicObject();
                task.set("appfile", appFile.getLong("id"));
                // Candidate and position are set to null when the file has none, instead of
                // throwing.
                task.set("candidate", appFile.getDynamicObject("appres") == null ? null : appFile.getDynamicObject("appres").getPkValue());
                task.set("recruitmentposition", appFile.getDynamicObject("position") == null ? null : appFile.getDynamicObject("position").getPkValue());
                task.set("resscr", recommendId);
                task.set("filterrecommender", TSCRequestContext.getUserId());
                task.set("filterhandlepeople", presenteeId);
                // New tasks start with status "1", which ResumeFilterHelper treats as open for
                // feedback.
                task.set("filterfeedbackstatus", "1");
                task.set("createtime", now);
                // Each task is saved on its own, so the number of writes is files times
                // presentees, minus the excluded pairs.
                ResumeFilterHelper.RESUME_FILTER_TASK_HELPER.saveOne(task);
            }
        }

        IFormView msgTplView = CfgMessageService.getMsgTplView(view);
        // Messaging is skipped when no template view is embedded, but the page still closes.
        if (msgTplView != null) {
            List<Map<String, Object>> receivers = new ArrayList<>(presenteeIds.size());
            for (DynamicObject user : ResumeFilterHelper.getInstance().queryBosUserByQFilter(presenteeIds)) {
                Map<String, Object> receiver = new HashMap<>(2);
                // Each receiver carries only the user's name, under the key appfilename.
                receiver.put("appfilename", user.getString("name"));
                receivers.add(receiver);
            }
            // The receiver list must be on the template view's parameters before sendmessage is
            // invoked.
            msgTplView.getFormShowParameter().setCustomParam("receiver_list", receivers);
            msgTplView.invokeOperation("sendmessage");
        }
        // The page closes last, after the saving and the sending.
        view.close();
    }
}
