// Stand-in for the platform's workflow engine entry: its task service's finished tasks, read from the host's store (wf_hitaskinst rows).
package kd.bos.workflow.engine;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class WfUtils {

    public static WfService getWfService() {
        return new WfService();
    }

    public static class WfService {

        public TaskService getTaskService() {
            return new TaskService();
        }
    }

    public static class TaskService {

        /** A finished task of the workflow; null when the store holds none. */
        public HistoricTask getHistoricTask(Long taskId) {
            DynamicObject row = new HRBaseServiceHelper("wf_hitaskinst").queryOne(taskId);
            return row == null ? null : new HistoricTask(row.getString("businesskey"));
        }
    }

    public static class HistoricTask {

        private final String businessKey;

        HistoricTask(String businessKey) {
            this.businessKey = businessKey;
        }

        public String getBusinessKey() {
            return businessKey;
        }
    }
}
