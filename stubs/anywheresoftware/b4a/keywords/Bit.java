// Stand-in for the visual tool's runtime: Bit keyword, bitwise operations on ints.
package anywheresoftware.b4a.keywords;

public class Bit {
    public static int And(int a, int b) {
        return a & b;
    }

    public static int Or(int a, int b) {
        return a | b;
    }

    /** Lower-case hex digits without leading zeros (an int below zero as 8 digits). */
    public static String ToHexString(int value) {
        return Integer.toHexString(value);
    }
}
