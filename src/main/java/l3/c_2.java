/*
 * Declares a client subclass of f_2 tied to a static a3.d named "ClientTelemetry.API"; c wraps its
 * l_2 argument in an i_2-built request and passes the result to the inherited b with the value 2.
 */
package l3;

import android.content.Context;

import b4.p_2;

import e0.q1_2;

import g3.g_2;

import h3.e_2;
import h3.f_2;

import i3.i_2;

import j3.l_2;

public final class c_2 extends f_2 {
   public static final a3.d i;

   static {
      g_2 clientKey = new g_2(22);
      b_2 clientBuilder = new b_2(0);
      i = new a3.d("ClientTelemetry.API", clientBuilder, clientKey);
   }

   public final p_2 c(l_2 data) {
      i_2 builder = new i_2();
      builder.d = 0;
      builder.b = new g3.c_2[]{t3.d.a};
      builder.c = false;
      builder.e = new q1_2(16, data);
      return b(2, builder.a());
   }

   public c_2(Context context, a3.d api, h3.b_2 options, e_2 settings) {
      super(context, api, options, settings);
   }
}
