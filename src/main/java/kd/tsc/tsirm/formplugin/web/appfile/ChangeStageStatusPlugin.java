/*
 * Builds a dialog for changing the recruitment stage, status and reason of one or more application
 * files. Before binding, it loads the stages and the statuses for each stage from the recruitment
 * process of the first file. It drops any stage or status that an IChangeStageStatusService
 * extension returns, then caches the result as JSON in the page cache under a key that includes
 * the page id. After binding, the stage combo is filled from that cache. Picking a stage fills the
 * status combo from the cache, and picking a status loads reason options by query. The OK click
 * runs the "donothing" operation with the file ids attached, and on success the dialog returns its
 * data entity to the parent and closes.
 */
package kd.tsc.tsirm.formplugin.web.appfile;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IPageCache;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sdk.tsc.tsirm.extpoint.appfile.IChangeStageStatusService;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.ChangeStageStatusHelper;
import kd.tsc.tsirm.common.entity.appfile.ProcessStaStatus;

import org.apache.commons.lang3.StringUtils;

/**
 * @Descripition 用于处理候选人阶段状态变更渲染页面的插件
 */
public class ChangeStageStatusPlugin extends HRDynamicFormBasePlugin {


    /**
     * On success, the whole data entity goes back to the parent view before the dialog closes; a
     * failed operation leaves the dialog open.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {

        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        if (operationResult.isSuccess()) {
            getView().returnDataToParent(this.getModel().getDataEntity());
            getView().close();
        }
    }

    /**
     * The ids passed in by the opener are serialized to a JSON string under the option variable
     * "appFileIdList", so the operation can read which files to change.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        OperateOption operateOption = OperateOption.create();
        List<Long> appFileIdList = (List<Long>) getView().getFormShowParameter().getCustomParam("appFileIdList");
        String appFileIdStr = SerializationUtils.toJsonString(appFileIdList);
        operateOption.setVariableValue("appFileIdList", appFileIdStr);
        formOperate.setOption(operateOption);
    }

    /**
     * Status and reason start disabled, and the stage handler enables them later; the cache must
     * be filled here because setStage in afterBindData reads it.
     */
    @Override
    public void beforeBindData(EventObject evt) {

        // 加载页面时先禁用后两个字段
        getView().setEnable(Boolean.FALSE, new String[]{"recruitmentstatus", "reason"});
        // 获取当前选项对应的流程，从而获取阶段、状态值
        loadProcessSSR(getProcessId());
    }

    // 加载流程阶段和状态信息
    private void loadProcessSSR(long processId) {
        // Stage and status maps are LinkedHashMaps, so combo items later keep the order the query
        // returned; the finished object is stored as JSON and read back by getProcessStaStatus.
        IPageCache pageCache = this.getPageCache();
        ProcessStaStatus proStageStatus = new ProcessStaStatus();
        proStageStatus.setProcessId(processId);
        // 阶段collection
        DynamicObjectCollection stageColl = ChangeStageStatusHelper.queryProcessEntryStage(processId);
        // 阶段Map {key:id，value:name}
        Map<String, String> stageMap = new LinkedHashMap<>(stageColl.size());
        // 阶段对应的状态Map {key:阶段id，value:{key:status id,value:status name }}
        Map<String, Map<String, String>> statusMap = new LinkedHashMap<>(stageColl.size());
        DynamicObject stageObj;
        DynamicObjectCollection statusColl;
        DynamicObject statusObj;

        // These lists are filled only by the extension point; with no extension they stay empty
        // and nothing is filtered.
        List<String> filterStageList = new ArrayList<>(8);
        List<String> filterStatusList = new ArrayList<>(8);

        //获取被过滤的阶段列表
        filterStage(filterStageList);

        // Example: for stages A, B, C where B is in filterStageList, stageMap holds A and C, and
        // B's statuses are never read; rows with no rqmtstg reference are skipped.
        for (DynamicObject stage : stageColl) {
            stageObj = stage.getDynamicObject("rqmtstg");
            if (stageObj != null) {
                String stageId = stageObj.getString("id");
                if (filterStageList.contains(stageId)) {
                    continue;
                }
                stageMap.put(stageObj.getString("id"),
                        stageObj.getString("name"));
                // 状态信息
                statusColl = stage.getDynamicObjectCollection("subentryentity");
                // A stage with no status rows is still offered in stageMap but gets no statusMap
                // entry, so choosing it leaves the status combo empty.
                if (statusColl.isEmpty()) {
                    continue;
                }
                Map<String, String> map = new LinkedHashMap<>(statusColl.size());
                for (DynamicObject status : statusColl) {
                    //获取被过滤的阶段下的状态
                    filterStatusList.clear();
                    filterStatus(filterStatusList, stageId);
                    statusObj = status.getDynamicObject("jobstatus");
                    if (null == statusObj) {
                        continue;
                    }
                    String statdKey = statusObj.getString("id");
                    if (filterStatusList.contains(statdKey)) {
                        continue;
                    }
                    map.put(statdKey, statusObj.getString("name"));
                }
                statusMap.put(stageObj.getString("id"), map);
            }
        }

        proStageStatus.setStageMap(stageMap);
        proStageStatus.setStatusMap(statusMap);
        // getProcessStaStatus rebuilds this same key to read the object back.
        String key = "PROCESS-" + this.getView().getPageId();
        pageCache.put(key, SerializationUtils.toJsonString(proStageStatus));
    }

    // 从缓存对象中获取
    private ProcessStaStatus getProcessStaStatus() {
        // Reads what loadProcessSSR stored for this page, so that method must already have run.
        String key = "PROCESS-" + this.getView().getPageId();
        String value = this.getPageCache().get(key);
        return SerializationUtils.fromJsonString(value, ProcessStaStatus.class);
    }

    /**
     * 过滤阶段
     *
     * @param list 存储数据实体的列表
     */
    private void filterStage(List<String> list) {
        // The lambda adds ids only when it receives a non-null plugin; otherwise the list stays
        // empty. The "appFileIdList" values are turned into strings, e.g. [101, 102] becomes
        // ["101", "102"], and the stage ids the extension returns are appended to the caller's
        // list.
        HRPluginProxy<IChangeStageStatusService> proxy = HRPlugInProxyFactory.create(
                null, IChangeStageStatusService.class, "kd.sdk.tsc.tsirm.extpoint.appfile.IChangeStageStatusService",
                null);
        proxy.callReplaceIfPresent(given0 -> {
            IChangeStageStatusService plugin = (IChangeStageStatusService) given0;
            if (plugin != null) {
                JSONArray arr = (JSONArray) this.getView().getFormShowParameter().getCustomParam("appFileIdList");
                List<String> collect = Arrays.stream(arr.toArray())
                        .map(String::valueOf)
                        .collect(Collectors.toList());
                list.addAll(plugin.filterStage(collect));
            }
            return null;
        });
    }

    /**
     * 过滤状态
     *
     * @param list 存储数据实体的列表
     * @param stageId 阶段id
     */
    private void filterStatus(List<String> list, String stageId) {
        // Same pattern as filterStage, scoped to one stage: the status ids the extension returns
        // for stageId are appended.
        HRPluginProxy<IChangeStageStatusService> proxy = HRPlugInProxyFactory.create(
                null, IChangeStageStatusService.class, "kd.sdk.tsc.tsirm.extpoint.appfile.IChangeStageStatusService",
                null);
        proxy.callReplaceIfPresent(given0 -> {
            IChangeStageStatusService plugin = (IChangeStageStatusService) given0;
            if (plugin != null) {
                JSONArray arr = (JSONArray) this.getView().getFormShowParameter().getCustomParam("appFileIdList");
                List<String> collect = Arrays.stream(arr.toArray())
                        .map(String::valueOf)
                        .collect(Collectors.toList());
                list.addAll(plugin.filterStatus(collect, stageId));
            }
            return null;
        });
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        String property = evt.getProperty().getName();
        // Only the first change-set entry is read; combo values are strings, so the cast holds for
        // the stage and status fields handled below.
        String newValue  = (String) evt.getChangeSet()[0].getNewValue();
        String oldValue  = (String) evt.getChangeSet()[0].getOldValue();

        if (HRStringUtils.equals("recruitmentstage", property)) {
            handlerChangedStage(newValue, oldValue);
        } else if (HRStringUtils.equals("recruitmentstatus", property)) {
            handlerChangedStatus(newValue, oldValue);
        }
    }

    // 在状态变更后，更新该阶段下对应的变更原因
    private void handlerChangedStatus(String newValue, String oldValue) {
        // A selected status enables the reason field, and a null status disables it.
        if (null != newValue) {
            getView().setEnable(Boolean.TRUE, new String[]{"reason"});
        } else {
            getView().setEnable(Boolean.FALSE, new String[]{"reason"});
        }
        // Only on a real change is the reason blanked and its options reloaded; isNotBlank guards
        // Long.parseLong, which would throw on an empty string.
        if (!HRStringUtils.equals(newValue, oldValue)) {
            this.getView().getModel().setValue("reason", "");
            if (StringUtils.isNotBlank(newValue)) {
                setReason(Long.parseLong(newValue));
            }
        }
    }

    //在阶段变更后，更新该阶段下对应的候选人状态
    private void handlerChangedStage(String newValue, String oldValue) {
        // Clearing the stage disables both dependent fields; choosing a stage enables only status,
        // because reason waits for a status.
        if (null != newValue) {
            getView().setEnable(Boolean.TRUE, new String[]{"recruitmentstatus"});
        } else {
            getView().setEnable(Boolean.FALSE, new String[]{"recruitmentstatus", "reason"});
        }
        // On a real stage change, status and reason are blanked so no value from the previous
        // stage stays selected, then the status options for the new stage are loaded.
        if (!HRStringUtils.equals(newValue, oldValue)) {
            this.getView().getModel().setValue("recruitmentstatus", "");
            this.getView().getModel().setValue("reason", "");
            if (StringUtils.isNotBlank(newValue)) {
                setStatus(Long.parseLong(newValue));
            }
        }
    }

    @Override
    public void afterBindData(EventObject evt) {
        setStage();
    }

    // 设置阶段控件
    private void setStage() {
        // Turns the cached stageMap into combo items in insertion order, with the stage id as
        // value and the name as caption.
        ComboEdit stageComboEdit = (ComboEdit) this.getControl("recruitmentstage");
        ProcessStaStatus pss = getProcessStaStatus();
        Map<String, String> map = pss.getStageMap();
        List<ComboItem> comboItemList = new ArrayList<>(map.size());
        map.forEach((key, value) -> {
            ComboItem item = new ComboItem();
            item.setValue(key);
            item.setCaption(new LocaleString(value));
            comboItemList.add(item);
        });
        stageComboEdit.setComboItems(comboItemList);
    }

    // 设置状态控件
    private void setStatus(long stageId) {
        // 获取状态控件对象
        ComboEdit statusComboEdit = (ComboEdit) this.getControl("recruitmentstatus");
        // Looks for the statusMap key equal to the stage id as a string, e.g. stageId 123 matches
        // key "123"; if no key matches, the list stays empty and the combo is cleared.
        ProcessStaStatus pss = getProcessStaStatus();
        Map<String, Map<String, String>> map = pss.getStatusMap();
        List<ComboItem> comboItemList = new ArrayList<>(8);
        map.forEach((key, value) -> {

            // stageId 为 long，需转为字符串后再与 key 比较
            if (String.valueOf(stageId).equals(key)) {
                value.forEach((statusKey, statusValue) -> {
                    ComboItem item = new ComboItem();
                    item.setValue(statusKey);
                    item.setCaption(new LocaleString(statusValue));
                    comboItemList.add(item);
                });
            }
        });
        statusComboEdit.setComboItems(comboItemList);

    }

    // 设置变更原因控件
    private void setReason(long statusId) {
        // Reasons are queried for each status selection rather than cached, and each row's
        // "reasonnumber" reference supplies the value and caption.
        DynamicObjectCollection reasonCollection = ChangeStageStatusHelper.queryReasonCollection(statusId);
        ComboEdit reasonComboEdit = (ComboEdit) this.getControl("reason");
        reasonComboEdit.setComboItems(getComboItemList(reasonCollection, "reasonnumber"));
    }

    private List<ComboItem> getComboItemList(DynamicObjectCollection collection, String objKey) {
        // Null or empty input gives an empty list; rows whose reference is null are skipped, so
        // the result can be shorter than the collection.
        if (collection == null || collection.isEmpty()) {
            return new ArrayList<>(0);
        }
        List<ComboItem> comboItemList = new ArrayList<>(collection.size());
        for (DynamicObject entryObj : collection) {
            ComboItem item = new ComboItem();
            DynamicObject stageObj = entryObj.getDynamicObject(objKey);
            if (stageObj != null) {
                item.setValue(stageObj.getString("id"));
                item.setCaption(new LocaleString(stageObj.getString("name")));
                comboItemList.add(item);
            }
        }
        return comboItemList;
    }

    // 获取候选人流程id
    private long getProcessId() {
        // Only the first file id is used to find the recruitment process, so the list must be
        // non-empty, and every stage and status offered comes from that one process.
        List<Long> appFileIdList = (List<Long>) getView().getFormShowParameter().getCustomParam("appFileIdList");
        DynamicObject appFile = AppFileHelper.queryOne(appFileIdList.get(0), "recruproc.id");
        return appFile.getLong("recruproc.id");
    }

    @Override
    public void registerListener(EventObject evt) {
        // Only btn_ok is registered, so click below reacts to that button.
        this.addClickListeners(new String[]{"btn_ok"});
    }

    @Override
    public void click(EventObject evt) {
        // The operation's before and after hooks do the work: the file ids are attached first,
        // then on success the data goes to the parent and the dialog closes.
        getView().invokeOperation("donothing");
    }


}
