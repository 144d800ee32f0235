// Stand-in for Google Play services' telemetry feature list.
package t3;

import g3.c_2;

public final class d {
   public static final c_2 a = new c_2("CLIENT_TELEMETRY", 1L);
}
