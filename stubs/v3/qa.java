// Small replacement of a Kotlin-library comparison helper.
package v3;

public final class qa {
   /** Compares a with b, null first. */
   public static int a(Comparable a, Comparable b) {
      if (a == b) {
         return 0;
      }
      if (a == null) {
         return -1;
      }
      if (b == null) {
         return 1;
      }
      return a.compareTo(b);
   }
}
