/*
 * Reflection helpers that look up fields and methods by name along a class's superclass chain,
 * make them accessible, and read or invoke them. Field readers use the runtime class of a given
 * instance, or a given class for static members. They turn every failure into null or false, so
 * callers can't tell a missing member from a null or false value. invokeMethod logs reflective
 * failures to the DzClass logger and returns null.
 */
package app.core;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ReflectUtils {
    public static Logger log = Logger.getLogger("DzClass");

    /**
     * 获取属性值
     *
     * @param ownerClass 对象类型，可以为空，如果为空，用obj的类
     * @param obj        对象实例，可以为空，如果为null表示取类的静态变量
     * @param name       属性名称
     * @param value      未使用
     */
    public static Object getFieldValue(Class<?> ownerClass, Object obj, String name, Object value) {
        if (obj != null) {
            // A non-null instance overrides ownerClass, so the instance's runtime class is
            // searched.
            ownerClass = obj.getClass();
        }
        if (ownerClass == null) {
            return null;
        }
        Field f = findField(ownerClass, name);
        if (f != null) {
            try {
                // With a null obj this reads a static field; for an instance field it throws, and
                // the catch turns that into null.
                return f.get(obj);
            } catch (Throwable t) {
            }
        }

        return null;
    }

    /**
     * 执行方法
     *
     * @param m    方法对象
     * @param obj  参与方法的对象实例，可以为null，如果为null表示调用类的静态方法
     * @param args 方法参数，可以为空
     */
    public static Object invokeMethod(Method m, Object obj, Object... args) {
        if (m == null) {
            return null;
        }

        try {
            // Exceptions thrown by the method itself arrive wrapped in InvocationTargetException
            // and are logged. Null is also what comes back from void methods, so a null result
            // doesn't by itself mean failure.
            return m.invoke(obj, args);
        } catch (IllegalArgumentException e) {
            log.errorf("DzClass.invokeMethod(%s, %s, ..) failed for IllegalArgumentException %s", m.getName(), obj, e.toString());
        } catch (IllegalAccessException e) {
            log.errorf("DzClass.invokeMethod(%s, %s, ..) failed for IllegalAccessException %s", m.getName(), obj, e.toString());
        } catch (InvocationTargetException e) {
            log.errorf("DzClass.invokeMethod(%s, %s, ..) failed for InvocationTargetException %s", m.getName(), obj, e.toString());
        }

        return null;
    }

    /**
     * 从给定类中查找某属性
     *
     * @param clazz   类型
     * @param varName 属性名称
     */
    public static Field findField(Class<?> clazz, String varName) {
        for (; clazz != null; clazz = clazz.getSuperclass()) {
            try {
                // getDeclaredField throws rather than returning null when the class lacks the
                // field, so the catch moves the search to the superclass. The nearest declaring
                // class wins, and fields of interfaces are not searched.
                Field field = clazz.getDeclaredField(varName);
                if (field != null) {
                    field.setAccessible(true);

                    return field;
                }
            } catch (Exception e) {
            }
        }

        return null;
    }

    /**
     * 从给定类中查找某方法
     *
     * @param clazz      类型
     * @param methodName 方法名
     * @param parameters 方法参数
     */
    public static Method findMethod(Class<?> clazz, String methodName, Class<?>... parameters) {

        for (; clazz != null; clazz = clazz.getSuperclass()) {
            try {
                // Parameter types must match the declaration exactly. The nearest declaring class
                // wins, so an override is found before the method it overrides.
                Method method = clazz.getDeclaredMethod(methodName, parameters);
                if (method != null) {
                    method.setAccessible(true);

                    return method;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * 获取指定属性的布尔值
     *
     * @param ownerClass 对象类型，可以为空，如果为空，用obj的类
     * @param owner      对象实例，可以为空，如果为null表示取类的静态变量
     * @param varName    属性名称
     * @param defValue   未使用，取值失败时总是返回false
     */
    public static boolean getFieldBoolean(Class<?> ownerClass, Object owner, String varName, boolean defValue) {
        if (owner != null) {
            ownerClass = owner.getClass();
        }
        if (ownerClass == null) {
            return false;
        }
        Field f = findField(ownerClass, varName);
        if (f != null) {
            try {
                // getBoolean accepts only boolean fields; fields of other types throw and give
                // false.
                return f.getBoolean(owner);
            } catch (Throwable t) {
            }
        }

        return false;
    }

    /**
     * 取指定对象中某属性的布尔值
     *
     * @param obj     对象
     * @param varName 属性名称
     */
    public static boolean getBooleanField(Object obj, String varName) {
        // A null obj leaves no class to search and gives false.
        return getFieldBoolean(null, obj, varName, false);
    }

    /**
     * 取指定对象中某属性值
     *
     * @param obj     对象
     * @param varName 属性名称
     */
    public static Object getField(Object obj, String varName) {
        return getFieldValue(null, obj, varName, null);
    }

}
