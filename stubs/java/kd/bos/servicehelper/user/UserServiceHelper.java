// Stand-in for the platform's user service: users are bos_user rows of the host's store.
package kd.bos.servicehelper.user;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Host;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;

public class UserServiceHelper {

    /** A user's fields (id, name, number, email, phone); empty when there is no such user. */
    public static Map<String, Object> getUserInfoByID(long userId) {
        DynamicObject user = Host.current().store().find("bos_user", userId);
        return user == null ? new HashMap<>() : new HashMap<>(user.values());
    }

    /** The users of these ids, in that order, as the user service gives them: their fields, the name a multi-language value. */
    public static List<Map<String, Object>> get(List<Long> userIds) {
        List<Map<String, Object>> users = new ArrayList<>();
        for (Long userId : userIds) {
            DynamicObject user = Host.current().store().find("bos_user", userId);
            if (user != null) {
                Map<String, Object> fields = new HashMap<>(user.values());
                fields.put("name", new OrmLocaleValue(user.getString("name")));
                users.add(fields);
            }
        }
        return users;
    }

    /** The user's main org: the org of the user's row ("org"), else 0. */
    public static long getUserMainOrgId(long userId) {
        DynamicObject user = Host.current().store().find("bos_user", userId);
        return user == null ? 0L : user.getLong("org");
    }

    /** The current user's row (the fields asked for are all there). */
    public static DynamicObject getCurrentUser(String selectFields) {
        return Host.current().store().find("bos_user", Host.current().userId());
    }

    public static long getCurrentUserId() {
        return Host.current().userId();
    }
}
