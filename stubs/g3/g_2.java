// Stand-in for a Google Play services client key, by kind.
package g3;

public final class g_2 {
   public final int a;

   public g_2(int a) {
      this.a = a;
   }
}
