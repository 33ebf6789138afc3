// Stand-in for the platform's workflow engine entry: its task service's finished tasks, read from the host's store (wf_hitaskinst rows); a submitted bill's flow reaching its node (wf_task rows), whose plugins it calls.
package kd.bos.workflow.engine;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class WfUtils {

    /**
     * Bills submitted by an operation whose metadata names node plugins ("workflow"): each bill's flow reaches the node the store
     * holds for it (a wf_task row: businesskey the bill id, name, approvers as user ids), and the plugins hear of it.
     */
    @SuppressWarnings("unchecked")
    public static void submitted(Map<String, Object> operation, List<Object> billIds) {
        for (String plugin : (List<String>) operation.getOrDefault("workflow", List.of())) {
            for (Object billId : billIds) {
                DynamicObject task = new HRBaseServiceHelper("wf_task").queryOne(new QFilter[] {new QFilter("businesskey", "=", billId)});
                if (task != null) {
                    try {
                        ((IWorkflowPlugin) Class.forName(plugin).getDeclaredConstructor().newInstance()).notify(
                                new AgentExecution(String.valueOf(billId), task.getString("name"), (List<Long>) task.get("approvers")));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("workflow plugin " + plugin, e);
                    }
                }
            }
        }
    }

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
