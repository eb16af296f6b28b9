// Stand-in for the visual tool's runtime (no registry serves it): the base of every wrapper, which
// holds one Android or Java object.
package anywheresoftware.b4a;

public abstract class AbsObjectWrapper<T> implements ObjectWrapper<T> {
    private T object;

    public T getObject() {
        if (object == null)
            throw new RuntimeException("Object should first be initialized (" + getClass().getSimpleName() + ").");
        return object;
    }

    public void setObject(T object) {
        this.object = object;
    }

    public T getObjectOrNull() {
        return object;
    }

    public boolean IsInitialized() {
        return object != null;
    }

    @SuppressWarnings("unchecked")
    public static ObjectWrapper<?> ConvertToWrapper(ObjectWrapper<?> wrapper, Object object) {
        ((ObjectWrapper<Object>) wrapper).setObject(object);
        return wrapper;
    }
}
