// Stand-in for the platform's request context: the current user that the host's runner or data file names.
package kd.bos.context;

import host.Host;

public class RequestContext {

    private final long userId;
    private final String userName;

    private RequestContext(long userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public static RequestContext get() {
        Host host = Host.current();
        return new RequestContext(host.userId(), host.userName());
    }

    public long getCurrUserId() {
        return userId;
    }

    /** The org the user works in: the "org" of the user's bos_user row (0 where none). */
    public long getOrgId() {
        kd.bos.dataentity.entity.DynamicObject user = Host.current().store().find("bos_user", userId);
        return user == null ? 0L : user.getLong("org");
    }

    public String getUserName() {
        return userName;
    }

    /** The data center (account) the user signed in to: the host runs one, "host". */
    public String getAccountId() {
        return "host";
    }

    /** The user's session: the host runs one. */
    public String getGlobalSessionId() {
        return "session-" + userId;
    }
}
