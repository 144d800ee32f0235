// Stand-in for the Flutter engine's method-channel result; the Flutter host implements it.
package d5;

/**
 * Lacks Flutter's notImplemented callback.
 */
public interface r_2 {
   /** Reports an error with its code, message and details. */
   void a(String code, String message, Object details);

   /** Reports success with its result. */
   void d(Object result);
}
