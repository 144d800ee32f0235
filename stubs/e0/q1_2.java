// Stand-in for a Google Play services remote call, by kind: kind 16 hands its data to the
// telemetry service and completes the task.
package e0;

import b4.p_2;

import h3.TelemetryService;

public final class q1_2 {
   public final int a;
   public final Object b;

   public q1_2(int a, Object b) {
      this.a = a;
      this.b = b;
   }

   public final void a(TelemetryService service, p_2 task) {
      if (this.a == 16) {
         service.sent.add(this.b);
         task.complete(null);
      }
   }
}
