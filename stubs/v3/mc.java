// Small replacement of a Kotlin-library closeable helper.
package v3;

import java.io.Closeable;

public final class mc {
   /** Closes closeable after error; a failure to close is added to error as suppressed. */
   public static void a(Closeable closeable, Throwable error) {
      try {
         closeable.close();
      } catch (Throwable e) {
         error.addSuppressed(e);
      }
   }
}
