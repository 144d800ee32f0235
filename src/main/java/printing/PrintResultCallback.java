/*
 * Reports a result to an r_2 callback when run: kinds 0 and 1 call d with null, and any other kind
 * calls a with PRINT_FAILED, a reconnect message and null details.
 */
package printing;

import d5.r_2;

public final class PrintResultCallback implements Runnable {
   public final int kind;
   public final r_2 callback;

   public PrintResultCallback(r_2 callback, int kind) {
      this.kind = kind;
      this.callback = callback;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0:
            callback.d(null);
            return;
         case 1:
            callback.d(null);
            return;
         default:
            callback.a("PRINT_FAILED", "Printing failed. Reconnect the printer.", null);
            return;
      }
   }
}
