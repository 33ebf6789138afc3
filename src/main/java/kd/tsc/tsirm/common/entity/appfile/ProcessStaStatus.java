/*
 * Holds one recruitment process's stages and, per stage id, its statuses; both maps start as empty
 * LinkedHashMaps, so their entries keep insertion order.
 */
package kd.tsc.tsirm.common.entity.appfile;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 招聘流程的阶段与状态：阶段 id 到名称，阶段 id 到其状态（状态 id 到名称）。
 */
public class ProcessStaStatus {

    private long processId;

    private Map<String, String> stageMap = new LinkedHashMap<>();

    /**
     * Outer key is a stage id; the inner map goes from status id to status name.
     */
    private Map<String, Map<String, String>> statusMap = new LinkedHashMap<>();

    public long getProcessId() {
        return processId;
    }

    public void setProcessId(long processId) {
        this.processId = processId;
    }

    public Map<String, String> getStageMap() {
        return stageMap;
    }

    /**
     * Replaces the map, so entry order then follows whatever map is passed in.
     */
    public void setStageMap(Map<String, String> stageMap) {
        this.stageMap = stageMap;
    }

    public Map<String, Map<String, String>> getStatusMap() {
        return statusMap;
    }

    public void setStatusMap(Map<String, Map<String, String>> statusMap) {
        this.statusMap = statusMap;
    }
}
