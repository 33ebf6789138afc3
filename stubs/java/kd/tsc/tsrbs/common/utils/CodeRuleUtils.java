// Stand-in for the base-service application's code rule helper: a record's next number, counted over the entity's stored rows.
package kd.tsc.tsrbs.common.utils;

import java.util.List;

import host.Host;
import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleUtils {

    /** Sets the field to the entity's next number: its stored rows counted, plus one, six digits. */
    public static void generateOneCodeRule(String field, String entityName, DynamicObject data) {
        int count = Host.current().store().query(entityName, List.of(), null).size();
        data.set(field, String.format("%06d", count + 1));
        Host.current().out().say("code rule " + entityName + "." + field + " = " + data.getString(field));
    }
}
