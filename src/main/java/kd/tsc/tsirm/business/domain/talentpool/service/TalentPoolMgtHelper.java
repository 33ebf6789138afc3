/*
 * Provides shared talent-pool data access and the save checks used by the public and private pool
 * pages. Queries go through the static talentPoolMgtServiceHelper or through fresh helpers on the
 * same entity. Page-side values come from the form view's custom parameters and page cache. add
 * and edit both run checkNameAndParent first. edit then compares the stored parent with the edited
 * one and holds the save behind a confirmation.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import kd.bos.form.IFormView;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人才库管理。
 */
public class TalentPoolMgtHelper {

    private static final TalentPoolMgtHelper INSTANCE = new TalentPoolMgtHelper();

    public static TalentPoolMgtHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 这些人才库中已不存在（已被删除）的。
     */
    public List<Long> getNotExistsIds(List<Long> talentPoolIds) {
        // Ids that still exist are gathered in a set and subtracted from a copy of the input, so
        // the input list is untouched and the result keeps its order.
        Set<Long> existing = new HashSet<>();
        for (DynamicObject pool : new HRBaseServiceHelper("tsirm_talentpool").queryOriginalArray("id",
                new QFilter[] {new QFilter("id", "in", talentPoolIds)})) {
            existing.add(pool.getLong("id"));
        }
        List<Long> notExists = new ArrayList<>(talentPoolIds);
        // removeAll drops every occurrence: input [3, 5, 3] with only 3 existing returns [5].
        notExists.removeAll(existing);
        return notExists;
    }

    /**
     * 人才库的查询服务。
     */
    public static final HRBaseServiceHelper talentPoolMgtServiceHelper = new HRBaseServiceHelper("tsirm_talentpool");

    /**
     * 人才库树节点要读的字段。
     */
    public static String selectProperties() {
        return "id,number,name,parent,level,longnumber,pooltype,seclevel,createtime";
    }

    /**
     * 按 id 取人才库（没有时为空数组）。
     */
    public static DynamicObject[] getDynamicObjects(Long talentPoolId) {
        return talentPoolMgtServiceHelper.query(selectProperties(), new QFilter[] {new QFilter("id", "=", talentPoolId)});
    }

    /**
     * 页面的人才库管理标识：其 formId 参数（在职 tsirm_talentpoolmgt_onjob 或离职 tsirm_talentpoolmgt_dimi）。
     */
    public String getPageParam(IFormView view) {
        return (String) view.getFormShowParameter().getCustomParam("formId");
    }

    /**
     * 满足条件的人才库。
     */
    public static DynamicObject[] queryTalentPool(QFilter filter) {
        return talentPoolMgtServiceHelper.query(selectProperties() + ",parent.id,org,pooltype", new QFilter[] {filter});
    }

    /**
     * 该人才库是否仍存在；id 为空时为不存在。
     */
    public static boolean queryTalentPoolByIdWithTryCatch(Long talentPoolId) {
        // A null id short-circuits before any query, so false comes back without touching the
        // database.
        return talentPoolId != null && getDynamicObjects(talentPoolId).length > 0;
    }

    /**
     * 新人才库的编码：TPM 加六位序号（已有人才库数加一，已被占用时顺延）。
     */
    public static String getCodeNumber() {
        // Every pool's number is read with an empty filter set, so the sequence considers all
        // pools.
        DynamicObject[] pools = talentPoolMgtServiceHelper.queryOriginalArray("number", new QFilter[0]);
        Set<String> numbers = new HashSet<>();
        for (DynamicObject pool : pools) {
            numbers.add(pool.getString("number"));
        }
        // The sequence starts at count plus one and skips taken numbers. With TPM000001, TPM000002
        // and TPM000004 stored, seq starts at 4, which is taken, so TPM000005 results.
        int seq = pools.length + 1;
        while (numbers.contains(String.format("TPM%06d", seq))) {
            seq++;
        }
        return String.format("TPM%06d", seq);
    }

    /**
     * 人才库编辑页面中不计为用户修改的字段。
     */
    public static List<String> getTalentPoolColumns() {
        return java.util.Arrays.asList("number", "pooltype", "nodetype", "parent", "org");
    }

    /**
     * 页面缓存中该键下的用户列表（JSON），没有时为空列表。
     */
    public static <T> List<T> getUsers(IFormView view, Class<T> type, String cacheKey) {
        String json = view.getPageCache().get(cacheKey);
        // The result is always a new mutable list, so callers may add or remove users without
        // affecting the cached JSON.
        return json == null ? new ArrayList<>() : new ArrayList<>(SerializationUtils.fromJsonStringToList(json, type));
    }

    /**
     * 这些用户的 id、姓名、工号与头像。
     */
    public DynamicObject[] queryUser(List<Long> userIds) {
        return new HRBaseServiceHelper("bos_user").queryOriginalArray("id,name,number,picturefield",
                new QFilter[] {new QFilter("id", "in", userIds)});
    }

    /**
     * 新增保存前的检查：名称必填，上级人才库仍存在。
     */
    public boolean add(IFormView view, IDataModel model) {
        return checkNameAndParent(view, model);
    }

    /**
     * 修改保存前的检查：同新增；改了上级人才库时先确认（回调 btnsave），确认后再保存。
     */
    public boolean edit(IFormView view, IDataModel model, AbstractFormPlugin plugin) {
        if (!checkNameAndParent(view, model)) {
            return false;
        }
        // The stored record is read again because the model already holds the edited parent.
        DynamicObject stored = talentPoolMgtServiceHelper.queryOne("id,parent", model.getDataEntity().getLong("id"));
        // A null stored record, as for a pool not yet saved, skips the confirmation.
        if (stored != null && stored.getLong("parent") != model.getDataEntity().getLong("parent.id")) {
            view.showConfirm(ResManager.loadKDString("修改上级人才库后，该人才库及其下级人才库将移到新的上级之下，是否继续？",
                    "TalentPoolMgtHelper_2", "tsc-tsirm-business"), MessageBoxOptions.YesNo, new ConfirmCallBackListener("btnsave", plugin));
            // Returning false stops this save; the user's answer comes back to the plugin's
            // confirm callback with id btnsave.
            return false;
        }
        return true;
    }

    private boolean checkNameAndParent(IFormView view, IDataModel model) {
        DynamicObject pool = model.getDataEntity();
        // A name made only of spaces counts as empty.
        if (pool.getString("name") == null || pool.getString("name").trim().isEmpty()) {
            view.showErrorNotification(ResManager.loadKDString("请填写“名称”。", "TalentPoolMgtHelper_0", "tsc-tsirm-business"));
            return false;
        }
        long parentId = pool.getLong("parent.id");
        // A parent id of 0 means no parent and passes; any other id must still be found as a pool.
        if (parentId != 0 && getDynamicObjects(parentId).length == 0) {
            view.showErrorNotification(ResManager.loadKDString("上级人才库已被删除，请重新选择。", "TalentPoolMgtHelper_1", "tsc-tsirm-business"));
            return false;
        }
        return true;
    }
}
