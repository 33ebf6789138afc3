/*
 * Finds each user's main department through a shared singleton. It makes one batched bos_user
 * query for id and org, then looks up each referenced org in bos_org one at a time.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 平台用户查询：用户的主部门。
 */
public class BosUserServiceHelper {

    private static final BosUserServiceHelper INSTANCE = new BosUserServiceHelper();

    public static BosUserServiceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 用户 id 到其主部门（用户的 org）的对应；没有部门的用户不在其中。
     */
    public Map<Long, DynamicObject> getUserMainDept(List<Long> userIds) {
        Map<Long, DynamicObject> userMainDept = new HashMap<>(userIds.size());
        for (DynamicObject user : new HRBaseServiceHelper("bos_user").queryOriginalArray("id,org",
                new QFilter[] {new QFilter("id", "in", userIds)})) {
            // An org id of 0 means the user has no department, so the lookup is skipped. A missing
            // org also yields null, so such users get no entry instead of a null value.
            DynamicObject dept = user.getLong("org") == 0L ? null : new HRBaseServiceHelper("bos_org").queryOne(user.getLong("org"));
            if (dept != null) {
                userMainDept.put(user.getLong("id"), dept);
            }
        }
        return userMainDept;
    }
}
