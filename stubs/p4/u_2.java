// Stand-in for a barcode scanner exception: no camera is available.
package p4;

public final class u_2 extends Exception {
}
