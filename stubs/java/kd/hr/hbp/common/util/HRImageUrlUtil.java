// Stand-in for the HR base platform's image address helper: a stored picture's address on this machine's file service.
package kd.hr.hbp.common.util;

import host.Host;

public class HRImageUrlUtil {

    /** No picture (null or empty): an empty address. */
    public static String getImageFullUrl(String path) {
        if (path == null || path.isEmpty()) {
            return "";
        }
        return path.startsWith("http") ? path : Host.current().url() + "/" + path;
    }
}
