// Small replacement of a Kotlin-library collection helper.
package n5;

import java.util.Arrays;
import java.util.List;

public final class k_2 {
   /** The array as a list. */
   public static List c(Object[] array) {
      return Arrays.asList(array);
   }
}
