// Stand-in for a barcode scanner exception: the scanner was already started.
package p4;

public final class b_2 extends Exception {
}
