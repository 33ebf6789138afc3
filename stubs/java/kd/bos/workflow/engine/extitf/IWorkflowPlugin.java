// Stand-in for the workflow engine's plugin of a flow node: told when the flow reaches the node it is bound to.
package kd.bos.workflow.engine.extitf;

import kd.bos.workflow.api.AgentExecution;

public interface IWorkflowPlugin {

    /** The flow reached the node. */
    default void notify(AgentExecution execution) {
    }
}
