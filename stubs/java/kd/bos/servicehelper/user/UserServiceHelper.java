// Stand-in for the platform's user service: users are bos_user rows of the host's store.
package kd.bos.servicehelper.user;

import java.util.HashMap;
import java.util.Map;

import host.Host;
import kd.bos.dataentity.entity.DynamicObject;

public class UserServiceHelper {

    /** A user's fields (id, name, number, email, phone); empty when there is no such user. */
    public static Map<String, Object> getUserInfoByID(long userId) {
        DynamicObject user = Host.current().store().find("bos_user", userId);
        return user == null ? new HashMap<>() : new HashMap<>(user.values());
    }

    public static long getCurrentUserId() {
        return Host.current().userId();
    }
}
