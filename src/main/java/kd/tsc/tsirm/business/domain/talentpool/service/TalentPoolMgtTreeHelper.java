/*
 * Builds the nodes of the talent pool management tree: a root with id "0", the public ("1020") and
 * private ("1030") group nodes under it, and one node per pool placed under its parent pool's id.
 * Labels are localized resources loaded under this module's project key.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;

/**
 * 人才库管理的树节点：根节点（0）、公共人才库（1020）、私有人才库（1030）与各人才库。
 */
public class TalentPoolMgtTreeHelper {

    /**
     * Project key passed with each resource key when the node labels are loaded.
     */
    private static final String PROJECT = "tsc-tsirm-business";

    /**
     * 根节点“全部人才库”。
     */
    public static TreeNode createRoot() {
        // The null parent id makes this node the top of the tree; both group nodes name "0" as
        // their parent.
        return new TreeNode(null, "0", ResManager.loadKDString("全部人才库", "TalentPoolMgtTreeHelper_0", PROJECT));
    }

    /**
     * 公共人才库节点。
     */
    public static TreeNode getPublicTalentPoolTreeNode() {
        return new TreeNode("0", "1020", ResManager.loadKDString("公共人才库", "TalentPoolMgtTreeHelper_1", PROJECT));
    }

    /**
     * 私有人才库节点。
     */
    public static TreeNode getPrivateTalentPoolTreeNode() {
        return new TreeNode("0", "1030", ResManager.loadKDString("私有人才库", "TalentPoolMgtTreeHelper_2", PROJECT));
    }

    /**
     * 人才库的节点；加密时名称显示为“******”。
     */
    public static TreeNode getTreeNode(DynamicObject talentPool, boolean encryption) {
        // Node id and parent id are strings built from id and parent.id, so they link up only when
        // they match ids used by other nodes. Masking changes only the label, never the ids.
        return new TreeNode(String.valueOf(talentPool.getLong("parent.id")), talentPool.getString("id"),
                encryption ? "******" : talentPool.getString("name"));
    }
}
