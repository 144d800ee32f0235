/*
 * Reports an error to an r_2 callback through a, with an error code, a message and null details.
 * The (callback, error) constructor sets kind 0, a PDF save failure that uses the exception
 * message or a fixed fallback. The (error, callback) constructor sets kind 1, which maps the
 * exception's type to one of four scanner error codes.
 */
package printing;

import d5.r_2;

import p4.b_2;
import p4.d;
import p4.u_2;

public final class ErrorReportRunnable implements Runnable {
   public final int kind;
   public final r_2 callback;
   public final Exception error;

   public ErrorReportRunnable(r_2 callback, Exception error) {
      this.kind = 0;
      this.callback = callback;
      this.error = error;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0:
            String errorMessage = error.getMessage();
            String message;
            if (errorMessage != null) {
               message = errorMessage;
            } else {
               message = "Unable to save PDF";
            }

            callback.a("PDF_SAVE_FAILED", message, null);
            return;
         default:
            // The types are checked in order; any other exception, and a null error, gets the
            // generic code.
            if (error instanceof b_2) {
                callback.a("MOBILE_SCANNER_ALREADY_STARTED_ERROR", "The scanner was already started.", null);
            } else if (error instanceof d) {
                callback.a("MOBILE_SCANNER_CAMERA_ERROR", "An error occurred when opening the camera.", null);
            } else if (error instanceof u_2) {
                callback.a("MOBILE_SCANNER_NO_CAMERA_ERROR", "No cameras available.", null);
            } else {
                callback.a("MOBILE_SCANNER_GENERIC_ERROR", "An unknown error occurred.", null);
            }

            return;
      }
   }

   public ErrorReportRunnable(Exception error, r_2 callback) {
      this.kind = 1;
      this.error = error;
      this.callback = callback;
   }
}
