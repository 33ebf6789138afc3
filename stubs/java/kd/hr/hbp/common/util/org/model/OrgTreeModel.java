// Stand-in for the HR base platform's org tree model: which entities the tree is built from, whether a node takes in its subtree, history versions, node permissions.
package kd.hr.hbp.common.util.org.model;

public class OrgTreeModel {

    private final String structEntity;
    private final String mainEntity;
    private boolean includeChild;
    private boolean hisTree;
    private boolean filterTreePerm;

    public OrgTreeModel(String structEntity, String mainEntity, Boolean includeChild, Boolean hisTree, boolean filterTreePerm) {
        this.structEntity = structEntity;
        this.mainEntity = mainEntity;
        this.includeChild = includeChild;
        this.hisTree = hisTree;
        this.filterTreePerm = filterTreePerm;
    }

    /** The entity of the orgs (rows with a parent). */
    public String getMainEntity() {
        return mainEntity;
    }

    /** Whether a node's rows are those of its whole subtree. */
    public boolean isIncludeChild() {
        return includeChild;
    }

    public void setIncludeChild(boolean includeChild) {
        this.includeChild = includeChild;
    }

    /** Whether the tree shows history versions of the orgs too (else the current ones). */
    public boolean isHisTree() {
        return hisTree;
    }

    public void setHisTree(boolean hisTree) {
        this.hisTree = hisTree;
    }

    public void setFilterTreePerm(boolean filterTreePerm) {
        this.filterTreePerm = filterTreePerm;
    }
}
