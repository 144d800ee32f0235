// Small replacement of the camera library's capture-callback wrapper, which hands each result to
// the wrapped callback on its executor.
package j;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import java.util.concurrent.Executor;

import printing.BackgroundTask;

/**
 * Only completion and failure are forwarded here; the real wrapper also forwards started,
 * progressed and sequence callbacks.
 */
public final class q_2 extends CameraCaptureSession.CaptureCallback {
   public final CameraCaptureSession.CaptureCallback a;
   public final Executor executor;

   public q_2(CameraCaptureSession.CaptureCallback a, Executor executor) {
      this.a = a;
      this.executor = executor;
   }

   @Override
   public final void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
      this.executor.execute(new BackgroundTask(this, session, request, result, 2));
   }

   @Override
   public final void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
      this.executor.execute(new BackgroundTask(this, session, request, failure, 3));
   }
}
