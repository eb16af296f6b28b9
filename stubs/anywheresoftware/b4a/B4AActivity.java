// Stand-in for the visual tool's runtime: what every activity module offers the runtime.
package anywheresoftware.b4a;

public interface B4AActivity {
    void addMenuItem(B4AMenuItem item);
}
