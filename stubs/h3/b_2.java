// Stand-in for Google Play services API options.
package h3;

public final class b_2 {
}
