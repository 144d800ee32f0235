/*
 * Runs one of four jobs from a single Runnable, chosen by kind: saving Base64 PDF text into
 * Downloads, sending a label or receipt to a connected Bluetooth printer, or forwarding a finished
 * or failed camera capture to the listener held by a q_2. The constructor that takes a
 * MainActivity is used for the save and print jobs, the q_2 constructor for the camera jobs. Save
 * and print results go back to the r_2 callback on the activity's UI thread through
 * PrintResultCallback or ErrorReportRunnable. Camera results are forwarded on whatever thread runs
 * the task.
 */
package printing;

import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.masterindia.master_india.MainActivity;

import d5.r_2;

import j.q_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class BackgroundTask implements Runnable {
   /**
    * Selects the branch in run: 0 saves a PDF, 1 prints, 2 reports a completed capture, and any
    * other value reports a failed capture.
    */
   public final int kind;
   /**
    * Base64 PDF text for kind 0, the print request map for kind 1, or the q_2 holder for the
    * camera kinds.
    */
   public final Object primary;
   /**
    * File name for kind 0, the printer BluetoothSocket for kind 1, or the CameraCaptureSession for
    * the camera kinds.
    */
   public final Object secondary;
   /**
    * The MainActivity for kinds 0 and 1, or the CaptureRequest for the camera kinds.
    */
   public final Object tertiary;
   /**
    * The r_2 result callback for kinds 0 and 1, or the TotalCaptureResult or CaptureFailure handed
    * to the camera listener.
    */
   public final Object callback;

   public BackgroundTask(q_2 holder, CameraCaptureSession session, CaptureRequest request, Object callback, int kind) {
      this.kind = kind;
      this.primary = holder;
      this.secondary = session;
      this.tertiary = request;
      this.callback = callback;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0:
            { String base64 = (String) this.primary;
               MainActivity activity = (MainActivity) this.tertiary;
               String fileName = (String) this.secondary;
               r_2 callback = (r_2) this.callback;
               // Declared outside the try so the catch can tell whether a MediaStore row was
               // already inserted.
               Uri uri = null;
               try {
                  // Malformed input throws IllegalArgumentException and is reported as
                  // PDF_SAVE_FAILED.
                  byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
                  // On Android 10 and later the file goes through MediaStore Downloads; older
                  // versions write into the app's own external Downloads directory instead.
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                     ContentValues values = new ContentValues();
                     values.put("_display_name", fileName);
                     values.put("mime_type", "application/pdf");
                     values.put("relative_path", Environment.DIRECTORY_DOWNLOADS);
                     // The row is marked pending while the bytes are written and is only made
                     // visible by the update after the write.
                     values.put("is_pending", 1);
                     uri = activity.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                     if (uri == null) {
                        throw new IllegalStateException("Unable to create the PDF file");
                     }

                     OutputStream stream = activity.getContentResolver().openOutputStream(uri);
                     if (stream == null) {
                        throw new IllegalStateException("Unable to write the PDF file");
                     }

                     // closeFinally closes the stream and keeps the write error as the one
                     // rethrown; on success the stream is closed normally just after.
                     try {
                        stream.write(bytes);
                     } catch (Throwable e) {
                        CloseableKt.closeFinally(stream, e);
                        throw e;
                     }
                     stream.close();

                     // Clearing the values first makes the update change only is_pending and
                     // leaves the name, type and path as inserted.
                     values.clear();
                     values.put("is_pending", 0);
                     activity.getContentResolver().update(uri, values, null, null);
                  } else {
                     File downloadsDir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                     if (downloadsDir == null) {
                        throw new IllegalStateException("Downloads folder is unavailable");
                     }

                     // A file with the same name in that directory is replaced, since
                     // FileOutputStream truncates by default.
                     FileOutputStream stream = new FileOutputStream(new File(downloadsDir, fileName));
                     try {
                        stream.write(bytes);
                     } catch (Throwable e) {
                        CloseableKt.closeFinally(stream, e);
                        throw e;
                     }
                     stream.close();
                  }

                  // Success is reported on the UI thread as PrintResultCallback kind 0, which
                  // calls d(null).
                  activity.runOnUiThread(new PrintResultCallback(callback, 0));
               } catch (Exception e) {
                  // A MediaStore entry that was never finished is removed, so it does not stay
                  // pending.
                  if (uri != null) {
                     activity.getContentResolver().delete(uri, null, null);
                  }
                  // Any failure, including a bad Base64 string or a null directory, becomes
                  // PDF_SAVE_FAILED with the exception message.
                  activity.runOnUiThread(new ErrorReportRunnable(callback, e));
               }
               return;
            }
         case 1:
            { Map map = (Map) this.primary;
               MainActivity activity = (MainActivity) this.tertiary;
               BluetoothSocket socket = (BluetoothSocket) this.secondary;
               r_2 callback = (r_2) this.callback;
               try {
                  // If labelConfig is missing or not a Map, every lookup below falls back: no
                  // language, an empty template and no fields.
                  Object labelConfigValue = map.get("labelConfig");
                  Map labelConfig;
                  if (labelConfigValue instanceof Map) {
                     labelConfig = (Map) labelConfigValue;
                  } else {
                     labelConfig = null;
                  }

                  String requestedLanguage = MainActivity.toSafeString(labelConfig != null ? labelConfig.get("printerLanguage") : null);
                  // Upper-casing with Locale.US makes "tspl" or "esc_pos" match. An empty or
                  // unknown value falls back to the saved printer_language, and "TSPL" when none
                  // is saved. The saved value is used as stored, without this check.
                  String language = requestedLanguage.toUpperCase(Locale.US);
                  if (!CollectionsKt.listOf(new String[]{"TSPL", "ESC_POS"}).contains(language)) {
                     language = activity.getPrefs().getString("printer_language", "TSPL");
                     if (language == null) {
                        language = "TSPL";
                     }
                  }

                  Object templateValue = labelConfig != null ? labelConfig.get("commandTemplate") : null;
                  // A missing template becomes "", which counts as blank and so never selects the
                  // template path.
                  String template = templateValue != null ? templateValue.toString() : "";

                  Object fieldsValue = labelConfig != null ? labelConfig.get("fields") : null;
                  List fields;
                  if (fieldsValue instanceof List) {
                     fields = (List) fieldsValue;
                  } else {
                     fields = null;
                  }
                  // A fields value that is not a List is treated as empty, which leaves hasLayout
                  // false.
                  if (fields == null) {
                     fields = EmptyList.INSTANCE;
                  }

                  // A field with any explicit layout, or a graphic element type, rules out the plain template
                  boolean hasLayout = false;
                  for (Object item : fields) {
                     Map field;
                     if (item instanceof Map) {
                        field = (Map) item;
                     } else {
                        field = null;
                     }
                     // Entries that are not maps are skipped and never count as layout.
                     if (field == null) {
                        continue;
                     }
                     // A field is plain only with no x, y, width, height or fontSize, no true
                     // underline, and a blank alignment.
                     if (field.get("x") == null && field.get("y") == null && field.get("width") == null
                           && field.get("height") == null && field.get("fontSize") == null
                           && !Intrinsics.areEqual(field.get("underline"), Boolean.TRUE)
                           && StringsKt.isBlank(MainActivity.toSafeString(field.get("alignment")))) {
                        List graphicTypes = CollectionsKt.listOf(new String[]{"company_logo", "logo", "image", "decorative_line", "line", "divider"});
                        // Lower-casing lets "Logo" or "LINE" match, so such a field counts as
                        // layout even with no position or style set.
                        String elementType = MainActivity.toSafeString(field.get("elementType")).toLowerCase(Locale.US);
                        if (!graphicTypes.contains(elementType)) {
                           continue;
                        }
                     }
                     hasLayout = true;
                     break;
                  }

                  // The template is used only for TSPL with no layout field and a template that
                  // is not blank. Otherwise ESC_POS gets a receipt and every other language a
                  // TSPL label.
                  byte[] data = language.equals("TSPL") && !StringsKt.isBlank(template) && !hasLayout
                        ? MainActivity.fillTemplate(template, map)
                        : language.equals("ESC_POS") ? MainActivity.buildEscPosReceipt(map) : MainActivity.buildTsplLabel(map);

                  // The bytes are written and flushed in one go; nothing is read back from the
                  // printer.
                  socket.getOutputStream().write(data);
                  socket.getOutputStream().flush();
                  activity.runOnUiThread(new PrintResultCallback(callback, 1));
               } catch (Exception e) {
                  // A failed write treats the printer as lost. The activity's printerSocket is
                  // closed and cleared, a printer disconnected event is sent, and kind 2 reports
                  // PRINT_FAILED.
                  MainActivity.closeQuietly(activity.printerSocket);
                  activity.printerSocket = null;
                  activity.sendConnectionEvent("printer", false, "", null);
                  activity.runOnUiThread(new PrintResultCallback(callback, 2));
               }

               return;
            }
         case 2:
            { q_2 holder = (q_2) this.primary;
               CameraCaptureSession session = (CameraCaptureSession) this.secondary;
               CaptureRequest request = (CaptureRequest) this.tertiary;
               // Kind 2 hands the TotalCaptureResult to the listener in holder.a; the default
               // branch does the same with a CaptureFailure.
               holder.a.onCaptureCompleted(session, request, (TotalCaptureResult) this.callback);
               return;
            }
         default:
            { q_2 holder = (q_2) this.primary;
               CameraCaptureSession session = (CameraCaptureSession) this.secondary;
               CaptureRequest request = (CaptureRequest) this.tertiary;
               holder.a.onCaptureFailed(session, request, (CaptureFailure) this.callback);
            }
      }
   }

   /**
    * The activity goes into tertiary and the second Object argument into secondary, matching the
    * casts in run for kinds 0 and 1.
    */
   public BackgroundTask(Object primary, MainActivity activity, Object secondary, r_2 callback, int kind) {
      this.kind = kind;
      this.primary = primary;
      this.tertiary = activity;
      this.secondary = secondary;
      this.callback = callback;
   }
}
