package printing;

import com.masterindia.master_india.MainActivity;

import d5.r_2;

import java.util.UUID;

/**
 * Delivers a result to callback: kinds 0 and 1 report success with a null result, and any other
 * kind reports PRINT_FAILED.
 */
public final class PrintResultCallback implements Runnable {
   public final int kind;
   public final r_2 callback;

   public PrintResultCallback(r_2 callback, int kind) {
      this.kind = kind;
      this.callback = callback;
   }

   @Override
   public final void run() {
      int kind = this.kind;
      r_2 callback = this.callback;
      switch (kind) {
         case 0:
            UUID serialPortUuid = MainActivity.SERIAL_PORT_UUID;
            callback.d((Object) null);
            return;
         case 1:
            UUID pid2 = MainActivity.SERIAL_PORT_UUID;
            callback.d((Object) null);
            return;
         default:
            UUID pid3 = MainActivity.SERIAL_PORT_UUID;
            callback.a("PRINT_FAILED", "Printing failed. Reconnect the printer.", (Object) null);
            return;
      }
   }
}
