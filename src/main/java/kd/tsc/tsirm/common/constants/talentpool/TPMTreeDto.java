/*
 * Carries the options for building the talent pool tree: which group nodes to include, whether
 * names are masked, the permission context (app id, page number, permission item), the pool type,
 * ids to exclude and a tree node. Defaults: lower levels included, both groups shown, pool type
 * "A", no exclusions, lookUp false. getSubQFilter reads the app id, page number and permission
 * item from this object to find the permitted orgs for public pools.
 */
package kd.tsc.tsirm.common.constants.talentpool;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;

/**
 * 人才库树的查询参数。
 */
public class TPMTreeDto {

    private boolean containLower = true;
    private String pageNumber;
    private String appId;
    private String permissionItem;
    private boolean encryption;
    /**
     * Both group flags default to true; the three-argument constructor overrides them.
     */
    private boolean pubTPM = true;
    private boolean priTPM = true;
    /**
     * Defaults to "A". getSubQFilter treats only "B" as private and every other value as public.
     */
    private String poolType = "A";
    /**
     * Starts as an empty list. The getter returns this same list, so callers can add to it in
     * place; the setter replaces it, and null is accepted.
     */
    private List<Long> notContainIds = new ArrayList<>();
    private TreeNode treeNode;
    /**
     * Boxed Boolean, so the setter accepts null, and unboxing a null from getLookUp would throw.
     */
    private Boolean lookUp = Boolean.FALSE;

    public TPMTreeDto() {
    }

    /**
     * 树的节点：是否含公共人才库、是否含私有人才库、是否加密名称。
     */
    public TPMTreeDto(boolean pubTPM, boolean priTPM, boolean encryption) {
        // The other fields keep their defaults; for example, poolType stays "A" and containLower
        // stays true.
        this.pubTPM = pubTPM;
        this.priTPM = priTPM;
        this.encryption = encryption;
    }

    public boolean isContainLower() {
        return containLower;
    }

    public void setContainLower(boolean containLower) {
        this.containLower = containLower;
    }

    public String getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(String pageNumber) {
        this.pageNumber = pageNumber;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPermissionItem() {
        return permissionItem;
    }

    public void setPermissionItem(String permissionItem) {
        this.permissionItem = permissionItem;
    }

    public boolean isEncryption() {
        return encryption;
    }

    public void setEncryption(boolean encryption) {
        this.encryption = encryption;
    }

    public boolean isPubTPM() {
        return pubTPM;
    }

    public boolean isPriTPM() {
        return priTPM;
    }

    public String getPoolType() {
        return poolType;
    }

    public List<Long> getNotContainIds() {
        return notContainIds;
    }

    public TreeNode getTreeNode() {
        return treeNode;
    }

    public void setPubTPM(boolean pubTPM) {
        this.pubTPM = pubTPM;
    }

    public void setPriTPM(boolean priTPM) {
        this.priTPM = priTPM;
    }

    public void setPoolType(String poolType) {
        this.poolType = poolType;
    }

    public void setNotContainIds(List<Long> notContainIds) {
        this.notContainIds = notContainIds;
    }

    public void setTreeNode(TreeNode treeNode) {
        this.treeNode = treeNode;
    }

    public Boolean getLookUp() {
        return lookUp;
    }

    public void setLookUp(Boolean lookUp) {
        this.lookUp = lookUp;
    }
}
