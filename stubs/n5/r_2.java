// Small replacement of the Kotlin library's empty list.
package n5;

import java.util.Collections;
import java.util.List;

public final class r_2 {
   public static final List T = Collections.emptyList();
}
