// Stand-in for the platform's session of the user's open pages: a page by its id, from the host's open views.
package kd.bos.mvc;

import host.Host;
import kd.bos.form.IFormView;

public class SessionManager {

    private static final SessionManager CURRENT = new SessionManager();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    /** The open page of this id (the host's views are the same with or without their plugins), or null. */
    public IFormView getViewNoPlugin(String pageId) {
        return Host.current().view(pageId);
    }
}
