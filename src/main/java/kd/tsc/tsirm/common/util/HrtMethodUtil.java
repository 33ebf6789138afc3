/*
 * Calls a no-argument method by name through reflection.
 */
package kd.tsc.tsirm.common.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 按方法名调用对象自身声明的无参方法。
 */
public class HrtMethodUtil {

    /**
     * 调用 target 的类中声明的无参方法 methodName（含私有方法），返回其结果。
     */
    public static Object invoke(Object target, String methodName)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // getDeclaredMethod looks only at the runtime class itself, not at inherited methods; a
        // missing name throws NoSuchMethodException.
        Method method = target.getClass().getDeclaredMethod(methodName);
        // Needed to reach private methods; an exception thrown by the method comes back wrapped in
        // InvocationTargetException.
        method.setAccessible(true);
        return method.invoke(target);
    }
}
