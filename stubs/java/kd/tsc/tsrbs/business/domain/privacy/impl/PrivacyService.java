// Stand-in for the base-service application's privacy-statement service: whether the signed-in user agreed (rows of tsrbs_privacyagree: user, isagree).
package kd.tsc.tsrbs.business.domain.privacy.impl;

import java.util.List;

import host.Host;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class PrivacyService {

    private static final PrivacyService INSTANCE = new PrivacyService();

    public static PrivacyService getInstance() {
        return INSTANCE;
    }

    /** (true, {"isAgree": "1"|"0"}) for the signed-in user: "1" when a row says the user agreed. */
    public Tuple<Boolean, Object> queryPrivacy() {
        List<DynamicObject> rows = Host.current().store().query("tsrbs_privacyagree",
                List.of(new QFilter("user", "=", RequestContext.get().getCurrUserId())), null);
        boolean agreed = rows.stream().anyMatch(row -> row.getBoolean("isagree"));
        return new Tuple<>(Boolean.TRUE, "{\"isAgree\":\"" + (agreed ? "1" : "0") + "\"}");
    }
}
