// Stand-in for the platform's query filter: evaluated on the rows of the host's in-memory store.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import host.Values;
import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase(Locale.ROOT);
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] {"and", filter});
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[] {"or", filter});
        return this;
    }

    /** Whether a row passes: this comparison, then the joined filters from left to right. */
    public boolean test(DynamicObject row) {
        boolean result = compare(row.get(property));
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(row);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean compare(Object value0) {
        Object actual = value0 instanceof DynamicObject ? ((DynamicObject) value0).getPkValue() : value0;
        if (actual instanceof Collection && !cp.startsWith("is")) {
            // A multi-valued field passes when one of its values does ("not" forms: when none does).
            boolean negative = cp.startsWith("not") || "!=".equals(cp) || "<>".equals(cp);
            for (Object one : (Collection<?>) actual) {
                boolean hit = compare(one);
                if (negative ? !hit : hit) {
                    return !negative;
                }
            }
            return negative;
        }
        switch (cp) {
            case "=":
                return same(actual, value);
            case "!=":
            case "<>":
                return !same(actual, value);
            case ">":
                return Values.compare(actual, value) > 0;
            case ">=":
                return Values.compare(actual, value) >= 0;
            case "<":
                return Values.compare(actual, value) < 0;
            case "<=":
                return Values.compare(actual, value) <= 0;
            case "in":
                return values().stream().anyMatch(v -> same(actual, v));
            case "not in":
                return values().stream().noneMatch(v -> same(actual, v));
            case "like":
                return actual != null && like(actual.toString());
            case "not like":
                return actual == null || !like(actual.toString());
            case "is null":
                return actual == null || "".equals(actual);
            case "is not null":
                return actual != null && !"".equals(actual);
            default:
                throw new UnsupportedOperationException("QFilter compare " + cp);
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            return Arrays.stream((long[]) value).boxed().toList();
        }
        return value == null ? List.of() : List.of(value);
    }

    private boolean like(String text) {
        String regex = Pattern.quote(String.valueOf(value)).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
        return Pattern.compile(regex, Pattern.DOTALL).matcher(text).matches();
    }

    private static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b || "".equals(a) || "".equals(b);
        }
        return Values.compare(a, b) == 0;
    }
}
