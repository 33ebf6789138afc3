/*
 * Builds the current user's position visibility filter from a list of dimensions. Each dimension
 * yields either a QFilter or null, where null means no restriction, and the non-null filters are
 * ANDed together. The organization dimensions use the user's permitted orgs from
 * PermissionServiceHelper. The security dimension scans all management records for private ones
 * the user cannot see, and the delivery dimension matches the user among the position owners. The
 * user id is captured once at construction, so each instance works for that one user.
 */
package kd.tsc.tsirm.business.domain.position.service.permission;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.google.common.collect.ImmutableList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.tsc.tsirm.business.domain.position.service.enums.PositionPermEnum;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 职位数据权限：按所给维度求当前用户可见的职位。
 */
public class PositionPermService {

    private static final String POSITION = "tsirm_position";

    /**
     * Permission item passed to the org permission lookup for tsirm_position.
     */
    private static final String PERM_ITEM_VIEW = "47150e89000000ac";

    /**
     * Used when getInstance receives null. DELIVERY is not part of this default.
     */
    private static final List<PositionPermEnum> DEFAULT_PERMS =
            ImmutableList.of(PositionPermEnum.ADMIN_ORG, PositionPermEnum.ORG, PositionPermEnum.SEV_LEVEL);

    private final List<PositionPermEnum> perms;

    private final long userId;

    private PositionPermService(List<PositionPermEnum> perms) {
        // A non-null empty list is kept as it is, so it yields no dimensions and a null filter,
        // which means no restriction.
        this.perms = perms == null ? DEFAULT_PERMS : perms;
        this.userId = TSCRequestContext.getUserId();
    }

    /**
     * 按维度取服务，维度为空时取行政组织、组织与密级。
     */
    public static PositionPermService getInstance(List<PositionPermEnum> perms) {
        return new PositionPermService(perms);
    }

    /**
     * 各维度同时满足的职位过滤条件；没有任何限制时为 null。
     */
    public QFilter getHavePermPositionQFilter() {
        QFilter result = null;
        for (PositionPermEnum perm : perms) {
            QFilter filter = getPermQFilter(perm);
            if (filter != null) {
                // The first non-null filter becomes the base and later filters are ANDed onto it.
                // If every dimension returns null, the result stays null and callers must treat
                // that as unrestricted.
                result = result == null ? filter : result.and(filter);
            }
        }
        return result;
    }

    /**
     * 当前用户在职位上有权的行政组织范围。
     */
    public AuthorizedOrgResult getPositionHasPermAdminOrgs() {
        HasPermOrgResult orgResult = getPermOrgs();
        return new AuthorizedOrgResult(orgResult.hasAllOrgPerm(), orgResult.getHasPermOrgs());
    }

    /**
     * 当前用户可见的职位 id。
     */
    public List<Long> listHavePermPosition() {
        QFilter filter = getHavePermPositionQFilter();
        // A null filter becomes an empty filter array, so every position is listed.
        QFilter[] filters = filter == null ? new QFilter[0] : new QFilter[] {filter};
        List<Long> positionIds = new ArrayList<>();
        for (DynamicObject position : new HRBaseServiceHelper(POSITION).queryOriginalArray("id", filters)) {
            positionIds.add(position.getLong("id"));
        }
        return positionIds;
    }

    private QFilter getPermQFilter(PositionPermEnum perm) {
        switch (perm) {
            case DELIVERY:
                return new QFilter("manageinfo.posprin", "=", userId);
            case ORG:
                return getOrgQFilter("createorg");
            case ADMIN_ORG:
                return getOrgQFilter("adminorg");
            case SEV_LEVEL:
                return getSecLevelQFilter();
            default:
                return null;
        }
    }

    private QFilter getOrgQFilter(String orgField) {
        // This method is called once per org dimension, so ADMIN_ORG and ORG each query
        // permissions separately.
        HasPermOrgResult orgResult = getPermOrgs();
        // A user with permission on all orgs gets no condition. Otherwise the field must be one of
        // the permitted orgs.
        return orgResult.hasAllOrgPerm() ? null : new QFilter(orgField, "in", orgResult.getHasPermOrgs());
    }

    private HasPermOrgResult getPermOrgs() {
        return PermissionServiceHelper.getAllPermOrgs(userId, "24", "tsirm", POSITION, PERM_ITEM_VIEW);
    }

    /**
     * 有授权人的职位为私密职位，当前用户不是其授权人或负责人时不可见。
     */
    private QFilter getSecLevelQFilter() {
        List<Long> hiddenManageInfoIds = new ArrayList<>();
        // Every management record is loaded, because the filter array is empty, so the work grows
        // with the whole table.
        DynamicObject[] manageInfos = new HRBaseServiceHelper("tsirm_positionmanage").queryOriginalArray("id,authorizer,posprin", new QFilter[0]);
        for (DynamicObject manageInfo : manageInfos) {
            Collection<?> authorizers = (Collection<?>) manageInfo.get("authorizer");
            // A record is hidden only when it has at least one authorizer and the user is neither
            // an authorizer nor an owner. Records without authorizers stay visible to everyone.
            if (authorizers != null && !authorizers.isEmpty() && !holdsUser(authorizers) && !holdsUser((Collection<?>) manageInfo.get("posprin"))) {
                hiddenManageInfoIds.add(manageInfo.getLong("id"));
            }
        }
        // Positions are excluded by their manageinfo reference to a hidden record. When nothing is
        // hidden, this dimension adds no condition.
        return hiddenManageInfoIds.isEmpty() ? null : new QFilter("manageinfo", "not in", hiddenManageInfoIds);
    }

    private boolean holdsUser(Collection<?> users) {
        if (users == null) {
            return false;
        }
        // Elements may be DynamicObjects or raw values. Each element is reduced to its primary key
        // and matches when it is a Number equal to the user id, so a non-numeric key never
        // matches.
        return users.stream()
                .map(user -> user instanceof DynamicObject ? ((DynamicObject) user).getPkValue() : user)
                .anyMatch(user -> user instanceof Number && ((Number) user).longValue() == userId);
    }
}
