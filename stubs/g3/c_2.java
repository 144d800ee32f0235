// Stand-in for a Google Play services feature: its name and version.
package g3;

public final class c_2 {
   public final String a;
   public final long b;

   public c_2(String a, long b) {
      this.a = a;
      this.b = b;
   }
}
