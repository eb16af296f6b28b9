// Stand-in for the BtAutoPair library: btpair only creates one and calls nothing on it.
package leongcc;

public class BtAutoPair {
}
