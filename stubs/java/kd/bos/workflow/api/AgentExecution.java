// Stand-in for the workflow engine's execution at a node: the bill it runs for (business key), the node and its approvers; the engine's stand-in (WfUtils) makes one when a bill is submitted.
package kd.bos.workflow.api;

import java.util.List;

public class AgentExecution {

    private final String businessKey;
    private final FlowElement currentFlowElement;
    private final List<Long> currentApprover;

    public AgentExecution(String businessKey, String nodeName, List<Long> currentApprover) {
        this.businessKey = businessKey;
        this.currentFlowElement = new FlowElement(nodeName);
        this.currentApprover = currentApprover;
    }

    public String getBusinessKey() {
        return businessKey;
    }

    public FlowElement getCurrentFlowElement() {
        return currentFlowElement;
    }

    /** The user ids of the node's approvers. */
    public List<Long> getCurrentApprover() {
        return currentApprover;
    }

    /** A node of the flow. */
    public static class FlowElement {

        private final String name;

        FlowElement(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
