/*
 * Works out which candidates, arrangements and application tasks the current user may see.
 * getHasAppFileJurIds builds the base set of application file ids from org permission and position
 * ownership. getHasIntvArgJurIds maps those files to arrangements through their tasks.
 * isHasIntvJur first accepts the arranger, then checks one id against these sets. Every call
 * reruns the queries; nothing is cached.
 */
package kd.tsc.tsirm.business.domain.intv.service.jurisdiction;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 面试的数据范围：当前用户可查看的候选人（管理视图的组织范围，或负责其职位），及其面试安排与投递任务。
 */
public class IntvJurisdictionService {

    private static final String PERM_ITEM_VIEW = "47150e89000000ac";

    /**
     * A single shared instance; the class has no fields, so sharing it carries no state.
     */
    private static final IntvJurisdictionService INSTANCE = new IntvJurisdictionService();

    public static IntvJurisdictionService getInstance() {
        return INSTANCE;
    }

    /**
     * 当前用户可查看的应聘档案 id。
     */
    public List<Long> getHasAppFileJurIds() {
        long userId = RequestContext.get().getCurrUserId();
        HasPermOrgResult orgs = PermissionServiceHelper.getAllPermOrgs(userId, "15", "tsirm", "tsirm_appfile_viewm", PERM_ITEM_VIEW);
        QFilter filter = new QFilter("position.manageinfo.posprin", "=", userId);
        // Full org permission drops the filter, so every application file is returned. Otherwise
        // files are limited to positions where the user is the principal. When any orgs are
        // permitted, the createorg condition is joined to that filter with or.
        if (orgs.hasAllOrgPerm()) {
            filter = null;
        } else if (!orgs.getHasPermOrgs().isEmpty()) {
            filter.or(new QFilter("createorg", "in", orgs.getHasPermOrgs()));
        }
        List<Long> ids = new ArrayList<>();
        // An empty filter array puts no condition on the query.
        QFilter[] filters = filter == null ? new QFilter[0] : new QFilter[] {filter};
        for (DynamicObject appFile : new HRBaseServiceHelper("tsirm_appfilemdl").queryOriginalArray("id", filters)) {
            ids.add(appFile.getLong("id"));
        }
        return ids;
    }

    /**
     * 含当前用户可查看的候选人的面试安排 id。
     */
    public List<Long> getHasIntvArgJurIds() {
        // LinkedHashSet removes the duplicate arrangement ids that come from several tasks of one
        // arrangement, and keeps first-seen order.
        Set<Long> ids = new LinkedHashSet<>();
        QFilter filter = new QFilter("application", "in", getHasAppFileJurIds());
        for (DynamicObject task : new HRBaseServiceHelper("tsirm_appfiletask").queryOriginalArray("argintv", new QFilter[] {filter})) {
            ids.add(task.getLong("argintv"));
        }
        return new ArrayList<>(ids);
    }

    /**
     * 当前用户可查看该面试安排（type 为 argintv）或投递任务（appfiletask）时为 true：是安排人，或在数据范围内。
     */
    public boolean isHasIntvJur(Long id, String type) {
        long userId = RequestContext.get().getCurrUserId();
        // Any type other than argintv is treated as an application task id.
        if ("argintv".equals(type)) {
            DynamicObject argIntv = new HRBaseServiceHelper("tsirm_argintv").queryOne(id);
            // The arranger check comes first and short-circuits, so the scope queries run only for
            // other users.
            return argIntv != null && (argIntv.getLong("interviewarranger.id") == userId || getHasIntvArgJurIds().contains(id));
        }
        DynamicObject task = new HRBaseServiceHelper("tsirm_appfiletask").queryOne(id);
        return task != null && (task.getLong("argintv.interviewarranger.id") == userId
                || getHasAppFileJurIds().contains(task.getLong("application.id")));
    }
}
