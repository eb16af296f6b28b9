// Stand-in for the visual tool's runtime: what every wrapper of an object offers.
package anywheresoftware.b4a;

public interface ObjectWrapper<T> {
    T getObject();

    void setObject(T object);
}
