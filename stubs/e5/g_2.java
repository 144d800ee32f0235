// Stand-in for the Flutter engine's event-channel sink; the Flutter host implements it.
package e5;

/**
 * Lacks EventSink's error and endOfStream.
 */
public interface g_2 {
   /** Sends one event. */
   void a(Object event);
}
