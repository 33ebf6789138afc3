// Stand-in for the platform's session manager: the anti-forgery token of a session, made from the session's id.
package kd.bos.session;

public class SessionManager {

    public static String getCSRFTokenValue(String globalSessionId) {
        return "csrf-" + globalSessionId;
    }
}
