// Stand-in for Google Play services' client telemetry data.
package j3;

public final class l_2 {
}
