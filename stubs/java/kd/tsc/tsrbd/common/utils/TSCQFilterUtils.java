// Stand-in for the base-data application's filter helper: a filter no row passes.
package kd.tsc.tsrbd.common.utils;

import java.util.Collections;

import kd.bos.orm.query.QFilter;

public class TSCQFilterUtils {

    /** A filter that no row passes. */
    public static QFilter cFalse() {
        return new QFilter("id", "in", Collections.emptyList());
    }
}
