/*
 * A smoke test with no assertions: it passes unless launch or getPairedDevices throws, and the
 * console shows what the host would receive.
 */
package com.masterindia.master_india;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import d5.r_2;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the Flutter host would: MainActivity through create, start and resume, an
 * event sink that prints each event, and the paired devices asked for over the method channel.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
   @Test
   public void start() {
      MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
      activity.eventSink = event -> System.out.println("event: " + event);
      // Empty arguments are enough because getPairedDevices reads none.
      activity.onMethodCall("getPairedDevices", Collections.emptyMap(), new r_2() {
         @Override
         public void a(String code, String message, Object details) {
            System.out.println("getPairedDevices failed: " + code + " " + message);
         }

         @Override
         public void d(Object result) {
            System.out.println("getPairedDevices: " + result);
         }
      });
      // Runs work already queued on the main looper so its output prints before the last line.
      shadowOf(Looper.getMainLooper()).idle();
      System.out.println("MainActivity is resumed");
   }
}
