// Stand-in for a Google Play services client builder, by kind.
package l3;

public final class b_2 {
   public final int a;

   public b_2(int a) {
      this.a = a;
   }
}
