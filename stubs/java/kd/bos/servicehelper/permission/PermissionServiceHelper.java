// Stand-in for the platform's permission service: the permission items each user holds come from the host's data file.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import host.Host;
import host.Values;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {

    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        return Host.current().hasPermission(userId, appId, entityNum, permItemId);
    }

    /** Whether the user holds the permission item on the entity of the app (in any org). */
    public static boolean hasSpecificPerm(long userId, String appId, String entityNum, String permItemId) {
        return checkPermission(userId, appId, entityNum, permItemId);
    }

    /**
     * The orgs in which the user holds the permission item on the entity of the app: the data file's permission rows
     * of that user, app, entity and item, each with "orgs" (ids) or "allorgs": true. The host has one org view, so
     * the view type is not read.
     */
    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entityNum, String permItemId) {
        Set<Long> orgs = new LinkedHashSet<>();
        for (Map<String, Object> row : Host.current().permissions()) {
            if (Values.compare(row.get("user"), userId) == 0 && Objects.equals(appId, row.get("app"))
                    && Objects.equals(entityNum, row.get("entity")) && Objects.equals(permItemId, row.get("item"))) {
                if (Boolean.TRUE.equals(row.get("allorgs"))) {
                    return new HasPermOrgResult(true, new ArrayList<>());
                }
                for (Object org : (List<?>) row.getOrDefault("orgs", List.of())) {
                    orgs.add(((Number) org).longValue());
                }
            }
        }
        return new HasPermOrgResult(false, new ArrayList<>(orgs));
    }

    /**
     * The user's data rule for the permission item on the entity of the app: the filters of the data file's permission rows of that
     * user, app, entity and item that hold a "datarule" [field, compare, value], all of them; a filter on every row when none.
     */
    public static QFilter getDataRule(long userId, String appId, String entityNum, String permItemId) {
        QFilter rule = new QFilter("id", "!=", 0L);
        for (Map<String, Object> row : Host.current().permissions()) {
            if (Values.compare(row.get("user"), userId) == 0 && Objects.equals(appId, row.get("app"))
                    && Objects.equals(entityNum, row.get("entity")) && Objects.equals(permItemId, row.get("item")) && row.get("datarule") != null) {
                List<?> parts = (List<?>) row.get("datarule");
                rule.and(new QFilter((String) parts.get(0), (String) parts.get(1), parts.get(2)));
            }
        }
        return rule;
    }

    /** Whether the data file names the user a super user: a permission row {"user": id, "superuser": true}. */
    public static boolean isSuperUser(long userId) {
        return Host.current().permissions().stream()
                .anyMatch(row -> Values.compare(row.get("user"), userId) == 0 && Boolean.TRUE.equals(row.get("superuser")));
    }
}
