// Stand-in for the visual tool's JavaObject library: calls methods, constructors and fields of any
// Java object by reflection.
package anywheresoftware.b4j.object;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

public class JavaObject extends AbsObjectWrapper<Object> {
    public JavaObject InitializeStatic(String className) throws ClassNotFoundException {
        setObject(Class.forName(className));
        return this;
    }

    public JavaObject InitializeNewInstance(String className, Object[] args) throws Exception {
        Object[] a = args == null ? new Object[0] : args;
        for (Constructor<?> c : Class.forName(className).getConstructors()) {
            if (fits(c.getParameterTypes(), a)) {
                setObject(c.newInstance(a));
                return this;
            }
        }
        throw new RuntimeException("Constructor not found: " + className);
    }

    /** The current context: the activity on screen for this BA, else the BA's own context. */
    public JavaObject InitializeContext(BA ba) {
        BA activityBA = ba.sharedProcessBA.activityBA == null ? null : ba.sharedProcessBA.activityBA.get();
        setObject(activityBA != null && activityBA.activity != null ? activityBA.activity : ba.context);
        return this;
    }

    private boolean isStatic() {
        return getObject() instanceof Class;
    }

    private Class<?> type() {
        return isStatic() ? (Class<?>) getObject() : getObject().getClass();
    }

    public Object RunMethod(String name, Object[] args) throws Exception {
        Object[] a = args == null ? new Object[0] : args;
        for (Class<?> c = type(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && fits(m.getParameterTypes(), a)
                        && (!isStatic() || Modifier.isStatic(m.getModifiers()))) {
                    m.setAccessible(true);
                    try {
                        return m.invoke(isStatic() ? null : getObject(), a);
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        throw BA.unchecked(e.getCause());
                    }
                }
            }
        }
        throw new RuntimeException("Method not found: " + name);
    }

    public Object GetField(String name) throws Exception {
        for (Class<?> c = type(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(isStatic() ? null : getObject());
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new RuntimeException("Field not found: " + name);
    }

    public JavaObject GetFieldJO(String name) throws Exception {
        JavaObject jo = new JavaObject();
        jo.setObject(GetField(name));
        return jo;
    }

    private static boolean fits(Class<?>[] types, Object[] args) {
        if (types.length != args.length)
            return false;
        for (int i = 0; i < types.length; i++) {
            if (args[i] == null) {
                if (types[i].isPrimitive())
                    return false;
            } else if (!box(types[i]).isInstance(args[i]))
                return false;
        }
        return true;
    }

    private static Class<?> box(Class<?> t) {
        if (!t.isPrimitive())
            return t;
        if (t == int.class)
            return Integer.class;
        if (t == long.class)
            return Long.class;
        if (t == boolean.class)
            return Boolean.class;
        if (t == float.class)
            return Float.class;
        if (t == double.class)
            return Double.class;
        if (t == byte.class)
            return Byte.class;
        if (t == short.class)
            return Short.class;
        return Character.class;
    }
}
