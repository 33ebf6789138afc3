// Stand-in for the platform's query filter: evaluated on the rows of the host's in-memory store.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import host.Host;
import host.Meta;
import host.Values;
import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();
    private String sql;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase(Locale.ROOT);
        this.value = value;
    }

    /**
     * A filter whose values come from SQL. The host has no database; it reads the one form the code writes,
     * "select fid from TABLE where fbasedataid = VALUE": the ids of the rows whose multi-valued field stored in TABLE
     * (an entity's metadata "tables") holds VALUE.
     */
    public static QFilter sqlExpress(String property, String cp, String sql) {
        QFilter filter = new QFilter(property, cp, null);
        filter.sql = sql;
        return filter;
    }

    private Object sqlValues() {
        java.util.regex.Matcher m = Pattern.compile("select fid from (\\w+) where fbasedataid = (-?\\d+)").matcher(sql.trim());
        if (!m.matches()) {
            // Any other SQL text throws here, unlike the platform, which passes it to its
            // database.
            throw new UnsupportedOperationException("SQL " + sql);
        }
        Object[] table = Meta.table(m.group(1));
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : Host.current().store().query((String) table[0], List.of(), null)) {
            if (new QFilter(table[1] + ".fbasedataid", "=", Long.valueOf(m.group(2))).test(row)) {
                ids.add(row.getPkValue());
            }
        }
        return ids;
    }

    /** Itself and the filters joined to it. */
    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** The filter as a text that fromSerializedString reads back. */
    public String toSerializedString() {
        return JSON.toJSONString(toMap());
    }

    private Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("property", property);
        map.put("cp", cp);
        map.put("value", sql == null ? value : sqlValues());
        List<Object> joined = new ArrayList<>();
        nests.forEach(nest -> joined.add(List.of(nest[0], ((QFilter) nest[1]).toMap())));
        map.put("nests", joined);
        return map;
    }

    public static QFilter fromSerializedString(String text) {
        return fromMap(JSON.parseObject(text));
    }

    private static QFilter fromMap(Map<String, Object> map) {
        QFilter filter = new QFilter((String) map.get("property"), (String) map.get("cp"), map.get("value"));
        for (Object nest : (List<?>) map.get("nests")) {
            List<?> pair = (List<?>) nest;
            filter.nests.add(new Object[] {pair.get(0), fromMap((Map<String, Object>) pair.get(1))});
        }
        return filter;
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + (sql == null ? Values.format(value) : "(" + sql + ")")
                + nests.stream().map(n -> " " + n[0] + " (" + n[1] + ")").collect(Collectors.joining());
    }

    /** Points the filter at another field (the platform's internal setter). */
    public void __setProperty(String property) {
        this.property = property;
    }

    /** The filters joined to this one (and/or), each with its join; deep: also theirs. */
    public List<QFilterNest> getNests(boolean deep) {
        List<QFilterNest> all = new ArrayList<>();
        for (Object[] nest : nests) {
            all.add(new QFilterNest((String) nest[0], (QFilter) nest[1]));
            if (deep) {
                all.addAll(((QFilter) nest[1]).getNests(true));
            }
        }
        return all;
    }

    /** A filter joined to another with and/or. */
    public static class QFilterNest {
        private final String op;
        private final QFilter filter;

        public QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }
    }

    public String getProperty() {
        return property;
    }

    /** The fields it compares: its own, then those of the filters joined to it. */
    public String[] getProperties() {
        List<String> properties = new ArrayList<>(List.of(property));
        nests.forEach(nest -> properties.addAll(Arrays.asList(((QFilter) nest[1]).getProperties())));
        return properties.toArray(new String[0]);
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] {"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[] {"or", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    /** Whether a row passes: this comparison, then the joined filters from left to right. */
    public boolean test(DynamicObject row) {
        // A number in the place of the field compares the number itself, as SQL does ("1 != 1").
        boolean result = compare(property.matches("-?\\d+") ? Long.valueOf(property) : row.get(property));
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
                // a multi-valued field without values reads null, as through the platform's join
                return actual == null || "".equals(actual) || actual instanceof Collection && ((Collection<?>) actual).isEmpty();
            case "is not null":
                return actual != null && !"".equals(actual) && !(actual instanceof Collection && ((Collection<?>) actual).isEmpty());
            default:
                throw new UnsupportedOperationException("QFilter compare " + cp);
        }
    }

    private Collection<?> values() {
        Object value = sql == null ? this.value : sqlValues();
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

    /** As the platform's databases compare texts (their default collation): letters in either case match. */
    private boolean like(String text) {
        String regex = Pattern.quote(String.valueOf(value)).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
        return Pattern.compile(regex, Pattern.DOTALL | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(text).matches();
    }

    private static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b || "".equals(a) || "".equals(b);
        }
        return Values.compare(a, b) == 0;
    }
}
