/*
 * Declares an empty public class with no fields or methods.
 */
package zalrono.mvm.block;

public class modoota {
}
