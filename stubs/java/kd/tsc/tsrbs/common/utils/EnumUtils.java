// Stand-in for the base-service application's enum helper: the constant of an enum with a code, by name.
package kd.tsc.tsrbs.common.utils;

public class EnumUtils {

    /** The name of the constant whose getCode() is the code; "" when none. */
    public static <E extends Enum<E>> String getValueByCode(String code, Class<E> type) {
        for (E constant : type.getEnumConstants()) {
            try {
                if (String.valueOf(type.getMethod("getCode").invoke(constant)).equals(code)) {
                    return constant.name();
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return "";
    }

    /** The constant whose getCode() is the code; null when none. */
    public static <E extends Enum<E>> E getEnumByCode(String code, Class<E> type) {
        String name = getValueByCode(code, type);
        return name.isEmpty() ? null : Enum.valueOf(type, name);
    }
}
