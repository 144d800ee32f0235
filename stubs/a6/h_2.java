// Small replacement of a Kotlin-library intrinsic.
package a6;

import java.util.Objects;

public final class h_2 {
   /** Null-safe equality. */
   public static boolean a(Object a, Object b) {
      return Objects.equals(a, b);
   }
}
