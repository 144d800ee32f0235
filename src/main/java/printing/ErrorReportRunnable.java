package printing;

import com.masterindia.master_india.MainActivity;

import d5.r_2;

import p4.b_2;
import p4.d;
import p4.u_2;

import java.util.UUID;

public final class ErrorReportRunnable implements Runnable {
   public final int kind;
   public final r_2 callback;
   public final Exception error;

   /**
    * The order of the arguments picks the mode: (callback, error) reports a PDF save failure, so
    * error must not be null.
    */
   public ErrorReportRunnable(r_2 callback, Exception error) {
      this.kind = 0;
      this.callback = callback;
      this.error = error;
   }

   @Override
   public final void run() {
      int kind = this.kind;
      r_2 callback = this.callback;
      Throwable error = this.error;
      switch (kind) {
         case 0:
            UUID serialPortUuid = MainActivity.SERIAL_PORT_UUID;
            String message1 = error.getMessage();
            String message2;
            // A null message falls back to a fixed text, so the callback always gets one.
            if (message1 != null) {
               message2 = message1;
            } else {
               message2 = "Unable to save PDF";
            }

            callback.a("PDF_SAVE_FAILED", message2, (Object) null);
            return;
         default:
            // Checked in order and the first match wins; a null or unrecognised error gets the
            // generic code.
            if (error instanceof b_2) {
                callback.a("MOBILE_SCANNER_ALREADY_STARTED_ERROR", "The scanner was already started.", (Object)null);
            } else if (error instanceof d) {
                callback.a("MOBILE_SCANNER_CAMERA_ERROR", "An error occurred when opening the camera.", (Object)null);
            } else if (error instanceof u_2) {
                callback.a("MOBILE_SCANNER_NO_CAMERA_ERROR", "No cameras available.", (Object)null);
            } else {
                callback.a("MOBILE_SCANNER_GENERIC_ERROR", "An unknown error occurred.", (Object)null);
            }

            return;
      }
   }

   /**
    * (error, callback) maps scanner exceptions to their error codes.
    */
   public ErrorReportRunnable(Exception error, r_2 callback) {
      this.kind = 1;
      this.error = error;
      this.callback = callback;
   }
}
