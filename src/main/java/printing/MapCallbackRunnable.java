/*
 * Passes a prepared map to MainActivity's eventSink through its a method when run. Both kind
 * values take the same path, and the map is dropped when no sink is set. The sink is read at run
 * time, not at construction.
 */
package printing;

import com.masterindia.master_india.MainActivity;

import e5.g_2;

import java.util.LinkedHashMap;

public final class MapCallbackRunnable implements Runnable {
   public final int kind;
   public final MainActivity activity;
   public final LinkedHashMap map;

   public MapCallbackRunnable(MainActivity activity, LinkedHashMap map, int kind) {
      this.kind = kind;
      this.activity = activity;
      this.map = map;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0:
            g_2 sink = this.activity.eventSink;
            if (sink != null) {
               sink.a(this.map);
            }
            return;
         default:
            g_2 otherSink = this.activity.eventSink;
            if (otherSink != null) {
               otherSink.a(this.map);
            }

            return;
      }
   }
}
