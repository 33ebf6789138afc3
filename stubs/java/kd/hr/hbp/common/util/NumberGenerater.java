// Stand-in for the HR base platform's number generator: a prefix, the day (yyyyMMdd) and a running number of the host.
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

public class NumberGenerater {

    private static final NumberGenerater INSTANCE = new NumberGenerater();

    private final AtomicLong next = new AtomicLong(1);

    public static NumberGenerater getInstance() {
        return INSTANCE;
    }

    /** The next number: prefix, the day of the date and a running number (e.g. TR2026121200001). */
    public String generaterNextNumber(Date date, String prefix) {
        return prefix + new SimpleDateFormat("yyyyMMdd").format(date) + String.format("%05d", next.getAndIncrement());
    }
}
