// Stand-in for the Google Play services API client: it runs each call against a local telemetry
// service stand-in instead of the Play services process.
package h3;

import a3.d;

import android.content.Context;

import b4.p_2;

import i3.i_2;

public class f_2 {
   public final Context context;
   public final d api;
   public final TelemetryService service = new TelemetryService();

   public f_2(Context context, d api, b_2 options, e_2 settings) {
      this.context = context;
      this.api = api;
   }

   /** Runs the call's remote call and returns its task. */
   public final p_2 b(int method, i_2 call) {
      p_2 task = new p_2();
      // Runs synchronously here; Play services runs calls asynchronously.
      call.e.a(this.service, task);
      return task;
   }
}
