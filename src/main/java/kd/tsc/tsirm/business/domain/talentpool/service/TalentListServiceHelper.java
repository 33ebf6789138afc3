/*
 * Builds the talent-pool tree for the on-job or dismissed talent lists, opens a candidate's detail
 * page in a new main tab, and reads a candidate's reserve records. The tree and the pool-kind
 * filter work together. createTalentTree queries only the pools whose recruitment type number
 * matches the suffix of the list id. It then links each pool under its already-placed parent. The
 * root id "0" is the value the other helpers treat as the root node.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.bos.orm.query.QFilter;
import kd.bos.entity.tree.TreeNode;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.entity.DynamicObject;
import java.util.Map;
import java.util.HashMap;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

/**
 * 人才列表的页面服务。
 */
public class TalentListServiceHelper {

    /**
     * One shared instance, reached through getInstance; the class keeps no other state.
     */
    private static final TalentListServiceHelper INSTANCE = new TalentListServiceHelper();

    public static TalentListServiceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 在新页签打开候选人详情页面。
     */
    public void formShowCandidate(Long stdRsmId, IFormView view) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tsirm_candidate_detail");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setCustomParam("id", stdRsmId);
        view.showForm(parameter);
    }

    /**
     * 打开候选人详情页面，关闭时回调。
     */
    public void formShowCandidate(Long stdRsmId, IFormView view, kd.bos.form.CloseCallBack closeCallBack) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tsirm_candidate_detail");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setCustomParam("id", stdRsmId);
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
    }

    /**
     * 候选人的储备记录：人才库、储备人与储备时间，按储备时间从近到远。
     */
    public DynamicObject[] getReserveReListInfo(Long stdRsmId) {
        return new HRBaseServiceHelper("tsirm_reservere").queryOriginalArray("id,stdrsm.id,talentpool,talentpool.name,reserveper,reservetime",
                new QFilter[] {new QFilter("stdrsm", "=", stdRsmId)}, "reservetime desc");
    }

    /**
     * 人才库树：根节点下为该列表（在职或离职）的人才库，下级人才库在其上级之下。
     */
    public TreeNode createTalentTree(String billFormId) {
        // The root carries id "0", which the list helpers treat as the whole tree rather than as a
        // pool id.
        TreeNode root = new TreeNode(null, "0", ResManager.loadKDString("全部人才库", "TalentListServiceHelper_0", "tsc-tsirm-business"));
        Map<Long, TreeNode> nodes = new HashMap<>();
        // Sorting by longnumber places each pool after its parent, since a child's long number
        // extends its parent's; the loop below depends on that order.
        DynamicObject[] pools = new HRBaseServiceHelper("tsirm_talentpool").queryOriginalArray("id,name,parent",
                new QFilter[] {talentPoolKindFilter(billFormId)}, "longnumber");
        for (DynamicObject pool : pools) {
            long parentId = pool.getLong("parent");
            // A parent not yet in the map, such as a top-level pool or a parent filtered out as
            // another kind, puts this pool directly under the root.
            TreeNode parent = nodes.getOrDefault(parentId, root);
            TreeNode node = new TreeNode(parent.getId(), pool.getString("id"), pool.getString("name"));
            parent.addChild(node);
            nodes.put(pool.getLong("id"), node);
        }
        return root;
    }

    /**
     * 列表（在职 tsirm_stdrsm_onjob、离职 tsirm_stdrsm_dimi 或其人才库管理）的人才库：招聘类型编码为列表标识后缀（onjob、dimi）的。
     */
    static QFilter talentPoolKindFilter(String formId) {
        // Example: "tsirm_stdrsm_onjob" gives "onjob"; an id with no underscore makes lastIndexOf
        // return -1, so the whole id is used.
        return new QFilter("recrutyp.number", "=", formId.substring(formId.lastIndexOf('_') + 1));
    }
}
