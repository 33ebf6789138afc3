// Stand-in for the platform's base data service: which rows of a base data entity an org may use (its own and the shared ones).
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    /** The rows the org may use: created by that org (createorg) or by none; null when no org is given. */
    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        if (orgId == null) {
            return null;
        }
        return new QFilter("createorg", "=", orgId).or(new QFilter("createorg", "is null", null));
    }
}
