// Stand-in for a Google Play services call builder; the built call is the builder itself.
package i3;

import e0.q1_2;

import g3.c_2;

public final class i_2 {
   /** The features the call needs. */
   public c_2[] b;
   /** Whether a missing feature is resolved automatically. */
   public boolean c;
   /** The method key. */
   public int d;
   /** The remote call. */
   public q1_2 e;

   /**
    * Skips the library's check for e.
    */
   public final i_2 a() {
      return this;
   }
}
