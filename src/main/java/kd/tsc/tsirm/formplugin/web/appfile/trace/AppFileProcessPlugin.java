/*
 * Shows the recruitment-process progress bar for one application file and embeds the file's trace
 * list beside it. beforeBindData stores the appFileId passed by the caller and opens the trace
 * list form inside panel flexpanelap1 with the same id. afterBindData then uses that stored id to
 * build one entry per stage of the file's recruitment process. The stages are loaded in process
 * order into a linked map, fillData adds the time spent in each stage from the file's traces, and
 * getResultList turns the map into status, name and elapsed-time entries for the custom control.
 */
package kd.tsc.tsirm.formplugin.web.appfile.trace;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tsirm.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;

/**
 * 投递处理进程插件
 *
 */
public class AppFileProcessPlugin extends AbstractFormPlugin {

    private static final String KEY_INCTLINKTIME = "inctlinktime";
    private static final String KEY_ISCURRNODE = "isCurrNode";
    /**
     * 计算所得状态属性, 0-当前环节之后; 1-当前环节之前; 2-当前环节处理中; 3-当前环节已结束
     */
    private static final String KEY_STATUS = "status";
    /**
     * Set in beforeBindData and read later by afterBindData and fillData, so those only see the
     * right file when binding runs first; it is 0 until then.
     */
    private Long appFileId = 0L;

    @Override
    public void beforeBindData(EventObject evt) {
        appFileId = (Long) getView().getFormShowParameter().getCustomParam("appFileId");

        // The trace list gets the file id as its own custom parameter, which it uses both to
        // filter its rows and to load the file.
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        listShowParameter.getOpenStyle().setTargetKey("flexpanelap1");
        listShowParameter.setFormId("tsirm_appfiletracelist");
        listShowParameter.setBillFormId("tsirm_appfiletrace");
        listShowParameter.setSendToClient(true);
        listShowParameter.setCustomParam("appFileId", appFileId);
        getView().showForm(listShowParameter);
    }

    @Override
    public void afterBindData(EventObject evt) {
        calAppFileTraceData(appFileId);
    }

    private void calAppFileTraceData(Long appFileId) {
        DynamicObject appFile = AppFileDataHelper.queryAppFileById(appFileId);
        // 当前招聘流程所有环节
        Long procId = appFile.getLong("recruproc.id");
        DynamicObjectCollection stages = AppFileHelper.getProcStagesByProcId(procId);
        // The linked map keeps the stages in process order, which getResultList relies on to tell
        // stages before the current one from those after it. It is keyed by stage id so that
        // traces can be matched to stages; a repeated stage id keeps its first position but takes
        // the later entry's values.
        LinkedHashMap<Long, Map<String, Object>> data = Maps.newLinkedHashMapWithExpectedSize(stages.size());
        for (DynamicObject stage : stages) {
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(4);
            // 耗时存储gap属性
            map.put("gap", 0L);
            map.put("name", stage.getString("entryentity.rqmtstg.name"));
            Long stgId = stage.getLong("entryentity.rqmtstg.id");
            // Marks the stage whose id equals the file's current stage id.
            if (HRObjectUtils.equals(stgId, appFile.getLong("recrustg.id"))) {
                map.put(KEY_ISCURRNODE, Boolean.TRUE);
            }
            data.put(stgId, map);
        }
        fillData(data, appFile);
        ArrayList<Map<String, String>> resultList = new ArrayList<>(data.size());
        getResultList(data, appFile, resultList);
        CustomControl processBar = this.getControl("customcontrolap");
        processBar.setData(resultList);
    }

    private void getResultList(LinkedHashMap<Long, Map<String, Object>> data, DynamicObject appFile, ArrayList<Map<String, String>> resultList) {
        // flag turns true at the current stage, so every later stage gets "0" and every earlier
        // one gets "1"; if no stage is marked current, all stages get "1".
        boolean flag = false;
        for (Map<String, Object> map : data.values()) {
            Map<String, String> result = Maps.newHashMapWithExpectedSize(5);
            if (map.get(KEY_ISCURRNODE) != null) {
                flag = true;
                // The current stage counts as finished (3) when the file is out, invalid or has
                // ended as employed; otherwise it is still in progress (2).
                if (AppFileHelper.isOut(appFile) || AppFileHelper.isInvalid(appFile) || AppFileHelper.isEndEmployed(appFile)) {
                    result.put(KEY_STATUS, "3");
                } else {
                    result.put(KEY_STATUS, "2");
                }
            } else {
                result.put(KEY_STATUS, flag ? "0" : "1");
            }
            result.put("name", (String) map.get("name"));
            // Elapsed time is shown only for stages before the current one and for a finished
            // current stage; an in-progress current stage and all later stages get no desc.
            if (!flag || "3".equals(result.get(KEY_STATUS))) {
                String useTimeStr = ResManager.loadKDString("耗时：", "AppFileProcessPlugin_0", "tsc-tsirm-formplugin", new Object[]{});
                // A zero gap, whether the stage was never entered or lasted under a minute, is
                // shown as 0h0min without calling calDuration.
                if ((Long) map.get("gap") != 0) {
                    result.put("desc", useTimeStr + AppFileHelper.calDuration((Long) map.get("gap")));
                } else {
                    result.put("desc", useTimeStr + "0h0min");
                }
            }
            resultList.add(result);
        }
    }

    private void fillData(LinkedHashMap<Long, Map<String, Object>> data, DynamicObject appFile) {
        // 耗时=下一条轨迹的inctlinktime-本条轨迹的inctlinktime
        // 1、当有下一条轨迹，使用下一条轨迹的inctlinktime
        // 2、当后面没有轨迹，根据投递状态求结束时间
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_appfiletrace");
        // Traces are read in creation order so that each trace ends where the next one begins; the
        // filter uses the appFileId field rather than a parameter.
        DynamicObject[] traces = helper.queryOriginalArray("inctlinktime,inrecrustg.id",
                new QFilter[]{new QFilter("appfile", "=", appFileId)},
                "createtime asc");
        for (int i = 0; i < traces.length; i++) {
            Long stgId = traces[i].getLong("inrecrustg.id");
            Date linkTime = traces[i].getDate(KEY_INCTLINKTIME);
            Date outTime;
            // For the last trace the end comes from the file's status; a null end means the stage
            // is still running, and that trace adds nothing.
            if (i >= traces.length - 1) {
                // 没有下一条轨迹
                outTime = AppFileHelper.getEndDateByStatus(appFile);
            } else {
                // 当有下一条轨迹，使用下一条轨迹的inctlinktime
                outTime = traces[i + 1].getDate(KEY_INCTLINKTIME);
            }
            if (outTime != null) {
                // gap,当前轨迹状态持续的时长（按分钟取整）
                long gap = outTime.getTime() - (outTime.getTime() % 60000L) - (linkTime.getTime() - (linkTime.getTime() % 60000L));
                Map<String, Object> map = data.get(stgId);
                // Traces whose stage is not in the current process are skipped; several traces in
                // the same stage add their gaps together.
                if (map != null) {
                    map.merge("gap", gap, (n1, n2) -> (Long) n1 + (Long) n2);

                    if (HRObjectUtils.equals(stgId, appFile.getLong("recrustg.id"))) {
                        map.put(KEY_ISCURRNODE, Boolean.TRUE);
                    }
                }
            }
        }
    }

}
