// Stand-in for the platform's tree list model: the tree model of a tree list view, and whether a search of the list's filter container takes the tree back to its root.
package kd.bos.mvc.list;

import kd.bos.entity.datamodel.ITreeModel;

public interface TreeListModel extends ITreeModel {

    void setGobackToRoot(boolean gobackToRoot);

    /** The parameters of the tree's node queries (e.g. "order"). */
    java.util.Map<String, Object> getQueryParas();
}
