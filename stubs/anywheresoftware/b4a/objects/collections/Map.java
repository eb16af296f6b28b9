// Stand-in for the visual tool's runtime: Map, a wrapper of an insertion-ordered Map.MyMap.
package anywheresoftware.b4a.objects.collections;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class Map extends AbsObjectWrapper<Map.MyMap> {
    /** The map that a Map wraps: keys keep the order in which they were first put. */
    public static class MyMap extends LinkedHashMap<Object, Object> {
    }

    public void Initialize() {
        setObject(new MyMap());
    }

    public void Put(Object key, Object value) {
        getObject().put(key, value);
    }

    public Object Get(Object key) {
        return getObject().get(key);
    }

    public boolean ContainsKey(Object key) {
        return getObject().containsKey(key);
    }

    public void Clear() {
        getObject().clear();
    }

    public int getSize() {
        return getObject().size();
    }

    public Object GetKeyAt(int index) {
        return entryAt(index).getKey();
    }

    public Object GetValueAt(int index) {
        return entryAt(index).getValue();
    }

    /** The keys, in order, as they are now (a copy: later Puts do not change it). */
    public BA.IterableList Keys() {
        final ArrayList<Object> keys = new ArrayList<Object>(getObject().keySet());
        return new BA.IterableList() {
            public int getSize() {
                return keys.size();
            }

            public Object Get(int index) {
                return keys.get(index);
            }
        };
    }

    private java.util.Map.Entry<Object, Object> entryAt(int index) {
        if (index < 0 || index >= getSize())
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + getSize());
        Iterator<java.util.Map.Entry<Object, Object>> it = getObject().entrySet().iterator();
        for (int i = 0; i < index; i++)
            it.next();
        return it.next();
    }
}
