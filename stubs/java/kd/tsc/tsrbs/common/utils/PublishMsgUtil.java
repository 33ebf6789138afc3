// Stand-in for the base-service application's message publisher: resume allocation rules sent to the resume service are recorded as sent.
package kd.tsc.tsrbs.common.utils;

import java.util.ArrayList;
import java.util.List;

import host.Host;
import host.Values;
import kd.bos.dataentity.entity.DynamicObject;

public class PublishMsgUtil {

    /** Publishes a position's allocation rules (the rows) with the kind of change. */
    public static void positionRulePublishMsg(DynamicObject[] positionRules, int opType) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject rule : positionRules) {
            ids.add(rule.getPkValue());
        }
        Host.current().out().say("message: position rules " + Values.format(ids) + " published (" + opType + ")");
    }
}
