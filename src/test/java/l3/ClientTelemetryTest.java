/*
 * Checks under Robolectric that c, given the data, returns an already finished task and leaves
 * that data as the only entry of client.service.sent.
 */
package l3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import b4.p_2;

import h3.b_2;
import h3.e_2;

import j3.l_2;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClientTelemetryTest {
   @Test
   public void sendsTheDataToTheTelemetryService() {
      c_2 client = new c_2(RuntimeEnvironment.getApplication(), c_2.i, new b_2(), new e_2());
      l_2 data = new l_2();
      p_2 task = client.c(data);
      // Checked without waiting, so the task must complete inside c.
      assertTrue(task.isDone());
      assertEquals(List.of(data), client.service.sent);
   }
}
