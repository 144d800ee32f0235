// Stand-in for Google Play services API settings.
package h3;

public final class e_2 {
}
