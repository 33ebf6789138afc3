// Stand-in for the platform portal's date helper.
package kd.bos.portal.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /** Today, as yyyy-MM-dd. */
    public static String getDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
