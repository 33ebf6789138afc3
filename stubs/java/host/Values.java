// The stand-in host's one way to read a value from text (data file, runner command), compare two values and print one.
package host;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;

public final class Values {

    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}(:\\d{2})?)?");

    private Values() {
    }

    /** A text from a data file or a command: dates, whole numbers as Long, decimals, booleans, null, or the text. */
    public static Object parse(String text) {
        if (text == null || "null".equals(text)) {
            return null;
        }
        if ("true".equals(text) || "false".equals(text)) {
            return Boolean.valueOf(text);
        }
        if (text.matches("-?\\d{1,18}")) {
            return Long.valueOf(text);
        }
        if (text.matches("-?\\d+\\.\\d+")) {
            return new BigDecimal(text);
        }
        if (DATE.matcher(text).matches()) {
            String pattern = text.length() == 10 ? "yyyy-MM-dd" : text.length() == 16 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd HH:mm:ss";
            try {
                return new SimpleDateFormat(pattern).parse(text);
            } catch (ParseException e) {
                return text;
            }
        }
        return text;
    }

    /**
     * A value in a field's type (entity metadata "types": integer, long, decimal, date, text, combo, boolean), as a field
     * and the store keep it (an empty multilang text too, as the platform's texts in each language); a field without a type keeps
     * the value as it is.
     */
    public static Object typed(String type, Object value) {
        if (type == null || value == null || "".equals(value) && !"multilang".equals(type)) {
            return value;
        }
        switch (type) {
            case "integer":
                return Integer.valueOf(new BigDecimal(value.toString()).intValueExact());
            case "long":
                return Long.valueOf(new BigDecimal(value.toString()).longValueExact());
            case "decimal":
                return new BigDecimal(value.toString());
            case "date":
                return value instanceof Date ? new Timestamp(((Date) value).getTime()) : value;
            case "text":
            case "combo":
                return String.valueOf(value);
            case "multilang":
                return value instanceof kd.bos.dataentity.entity.OrmLocaleValue ? value
                        : new kd.bos.dataentity.entity.OrmLocaleValue(String.valueOf(value));
            case "boolean":
                return value instanceof Number ? ((Number) value).intValue() != 0 : "true".equals(String.valueOf(value)) || "1".equals(String.valueOf(value));
            default:
                return value;
        }
    }

    /** Numbers by value, dates by time, booleans as "1"/"0", everything else as text; null first. */
    public static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        return text(a).compareTo(text(b));
    }

    private static String text(Object o) {
        return o instanceof Boolean ? ((Boolean) o ? "1" : "0") : o.toString();
    }

    /** How the transcript prints a value. */
    public static String format(Object v) {
        if (v instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
        }
        if (v instanceof DynamicObject) {
            // A row without a primary key (a new entry row) shows its values.
            Object pk = ((DynamicObject) v).getPkValue();
            if (pk != null) {
                return String.valueOf(pk);
            }
            StringBuilder sb = new StringBuilder("{");
            ((DynamicObject) v).values().forEach((key, value) -> sb.append(sb.length() > 1 ? ", " : "").append(key).append('=')
                    .append(format(value)));
            return sb.append('}').toString();
        }
        if (v instanceof Object[]) {
            // values set as an array (a multi-valued reference's ids) show as a list
            return format(java.util.Arrays.asList((Object[]) v));
        }
        if (v instanceof Collection) {
            StringBuilder sb = new StringBuilder("[");
            for (Object one : (Collection<?>) v) {
                sb.append(sb.length() > 1 ? ", " : "").append(format(one));
            }
            return sb.append(']').toString();
        }
        return String.valueOf(v);
    }
}
