// Stand-in for a barcode scanner exception: the camera failed to open.
package p4;

public final class d extends Exception {
}
