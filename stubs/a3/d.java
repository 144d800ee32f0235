// Stand-in for a Google Play services API descriptor: its name, client builder and client key.
package a3;

import g3.g_2;

import l3.b_2;

public final class d {
   public final String a;
   public final b_2 b;
   public final g_2 c;

   public d(String a, b_2 b, g_2 c) {
      this.a = a;
      this.b = b;
      this.c = c;
   }
}
