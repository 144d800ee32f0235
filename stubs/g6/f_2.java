// Small replacement of a Kotlin-library string helper.
package g6;

public final class f_2 {
   /** True when text is empty or only white space. */
   public static boolean j(String text) {
      return text.isBlank();
   }
}
