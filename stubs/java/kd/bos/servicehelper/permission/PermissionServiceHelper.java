// Stand-in for the platform's permission service: the permission items each user holds come from the host's data file.
package kd.bos.servicehelper.permission;

import host.Host;

public class PermissionServiceHelper {

    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        return Host.current().hasPermission(userId, appId, entityNum, permItemId);
    }
}
