package com.masterindia.master_india;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import d5.r_2;

import j.q_2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import m5.f_2;

import printing.DeviceComparator;
import printing.ErrorReportRunnable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
   private static final String PRINTER = "00:11:22:33:44:01";
   private static final String SCALE = "00:11:22:33:44:02";
   private static final String SCANNER = "00:11:22:33:44:03";

   private MainActivity activity;
   private BluetoothAdapter adapter;
   private final List<Map> events = new ArrayList<>();

   static final class Result implements r_2 {
      volatile boolean done;
      String code;
      Object value;

      @Override
      public void a(String code, String message, Object details) {
         this.code = code;
         this.done = true;
      }

      @Override
      public void d(Object result) {
         this.value = result;
         this.done = true;
      }
   }

   @Before
   public void setUp() {
      activity = start();
      adapter = activity.getBluetoothAdapter();
      shadowOf(adapter).setEnabled(true);
   }

   private MainActivity start() {
      MainActivity started = Robolectric.buildActivity(MainActivity.class).setup().get();
      started.eventSink = event -> events.add((Map) event);
      return started;
   }

   private static void waitFor(BooleanSupplier condition) throws InterruptedException {
      for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
         Thread.sleep(10);
         shadowOf(Looper.getMainLooper()).idle();
      }
      assertTrue(condition.getAsBoolean());
   }

   private BluetoothDevice device(String address, String name) {
      BluetoothDevice device = adapter.getRemoteDevice(address);
      shadowOf(device).setName(name);
      return device;
   }

   private Map lastEvent() {
      return events.get(events.size() - 1);
   }

   private Result call(String method, Map arguments) throws InterruptedException {
      Result result = new Result();
      activity.onMethodCall(method, arguments, result);
      waitFor(() -> result.done);
      return result;
   }

   /** Connects deviceType and waits for its connection event. */
   private void connect(String deviceType, String address) throws InterruptedException {
      events.clear();
      call("connect", Map.of("address", address, "deviceType", deviceType));
      waitFor(() -> !events.isEmpty());
   }

   private void broadcast(Intent intent) {
      activity.sendBroadcast(intent);
      shadowOf(Looper.getMainLooper()).idle();
   }

   private static Map<String, Object> print(Map labelConfig) {
      return Map.of("labelConfig", labelConfig, "name", "Rice");
   }

   private static byte[] printed(BluetoothSocket socket) throws Exception {
      InputStream sink = shadowOf(socket).getOutputStreamSink();
      return sink.readNBytes(sink.available());
   }

   /** An 8 x 2 PNG whose left half is black. */
   private static String logo() {
      Bitmap bitmap = Bitmap.createBitmap(8, 2, Bitmap.Config.ARGB_8888);
      bitmap.eraseColor(Color.WHITE);
      for (int x = 0; x < 4; x++) {
         bitmap.setPixel(x, 0, Color.BLACK);
         bitmap.setPixel(x, 1, Color.BLACK);
      }
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
      return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
   }

   @Test
   public void startReconnectsSavedDevices() throws Exception {
      activity.getPrefs().edit().putString("printer_address", PRINTER).apply();
      MainActivity restarted = start();
      waitFor(() -> restarted.printerSocket != null && !restarted.printerConnecting);
   }

   @Test
   public void pairedDevicesAreSortedByName() throws Exception {
      shadowOf(adapter).setBondedDevices(Set.of(device(PRINTER, "Zebra"), device(SCALE, "Alpha"), device(SCANNER, null)));
      List devices = (List) call("getPairedDevices", Map.of()).value;
      assertEquals(List.of(Map.of("name", "Alpha", "address", SCALE)), devices.subList(1, 2));
      assertEquals(SCANNER, ((Map) devices.get(0)).get("address"));
      assertEquals("Zebra", ((Map) devices.get(2)).get("name"));
   }

   @Test
   public void scanReportsEachFoundDeviceOnceSorted() throws Exception {
      call("startScan", Map.of());
      for (BluetoothDevice found : new BluetoothDevice[]{device(PRINTER, "Printer"), device(SCALE, "Scale"), device(PRINTER, "Printer")}) {
         broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
      }
      broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
      assertEquals(Map.of("event", "devices", "devices", List.of(Map.of("name", "Printer", "address", PRINTER), Map.of("name", "Scale", "address", SCALE))), lastEvent());
   }

   @Test
   public void connectStoresThePrinterAndItsLanguage() throws Exception {
      device(PRINTER, "POS-58 Receipt");
      connect("printer", PRINTER);
      assertEquals(Map.of("event", "connection", "deviceType", "printer", "connected", true, "name", "POS-58 Receipt"), withoutNulls(lastEvent()));
      assertEquals("ESC_POS", activity.getPrefs().getString("printer_language", null));
      assertEquals(PRINTER, activity.getPrefs().getString("printer_address", null));
   }

   private static Map withoutNulls(Map map) {
      Map copy = new HashMap(map);
      copy.values().remove(null);
      return copy;
   }

   @Test
   public void connectToAMalformedAddressReportsFailure() throws Exception {
      connect("scale", "not an address");
      assertEquals(false, lastEvent().get("connected"));
      assertEquals("Unable to connect", lastEvent().get("name"));
      assertNull(activity.scaleSocket);
      assertFalse(activity.scaleConnecting);
   }

   @Test
   public void scaleSendsWeightsAndDropsWhenItsStreamEnds() throws Exception {
      device(SCALE, "Scale");
      connect("scale", SCALE);
      events.clear();
      BluetoothSocket socket = activity.scaleSocket;
      shadowOf(socket).getInputStreamFeeder().write("no reading\nST,GS,+012.50kg\n".getBytes(StandardCharsets.UTF_8));
      waitFor(() -> !events.isEmpty());
      assertEquals(Map.of("event", "weight", "name", "Scale", "weight", 12.5), lastEvent());
      assertEquals(Double.valueOf(12.5), activity.liveWeight);
      shadowOf(socket).getInputStreamFeeder().close();
      waitFor(() -> Boolean.FALSE.equals(lastEvent().get("connected")));
      assertNull(activity.scaleSocket);
   }

   @Test
   public void scannerSendsEachNonBlankLine() throws Exception {
      device(SCANNER, "Scanner");
      connect("scanner", SCANNER);
      events.clear();
      shadowOf(activity.scannerSocket).getInputStreamFeeder().write("  \n 8901234567890 \n".getBytes(StandardCharsets.UTF_8));
      waitFor(() -> !events.isEmpty());
      assertEquals(List.of(Map.of("event", "scan", "name", "Scanner", "barcode", "8901234567890")), events);
   }

   @Test
   public void disconnectDropsTheRoleAndItsSavedAddress() throws Exception {
      connect("scanner", SCANNER);
      call("disconnect", Map.of("deviceType", "scanner"));
      assertNull(activity.scannerSocket);
      assertNull(activity.getPrefs().getString("scanner_address", null));
      assertEquals(false, lastEvent().get("connected"));
   }

   @Test
   public void bluetoothBroadcastsReconnectAndTearDown() throws Exception {
      activity.getPrefs().edit().putString("printer_address", PRINTER).apply();
      broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_ON));
      assertFalse(activity.printerConnecting);
      broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
      waitFor(() -> activity.printerSocket != null && !activity.printerConnecting);
      broadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device(PRINTER, null)));
      assertNull(activity.printerSocket);
      assertEquals(Map.of("event", "connection", "deviceType", "printer", "connected", false, "name", PRINTER), withoutNulls(lastEvent()));
   }

   @Test
   public void printFillsTheTsplTemplate() throws Exception {
      connect("printer", PRINTER);
      call("print", print(Map.of("commandTemplate", "TEXT 10,10,\"3\",0,1,1,\"{{name}}\"\r\nPRINT 1\r\n")));
      assertEquals("TEXT 10,10,\"3\",0,1,1,\"Rice\"\r\nPRINT 1\r\n", new String(printed(activity.printerSocket), StandardCharsets.UTF_8));
   }

   @Test
   public void printBuildsATsplLabelFromFields() throws Exception {
      connect("printer", PRINTER);
      List fields = List.of(
            Map.of("label", "Item", "value", "Rice", "x", 10, "y", 20, "fontSize", 24, "alignment", "center", "underline", true),
            Map.of("elementType", "divider", "lineOrientation", "vertical"),
            "not a field",
            Map.of("elementType", "Logo", "value", logo()));
      call("print", print(Map.of("printerLanguage", "tspl", "fields", fields)));
      ByteArrayOutputStream expected = new ByteArrayOutputStream();
      expected.writeBytes(("SIZE 50 mm,30 mm\r\nGAP 2 mm,0 mm\r\nCLS\r\nTEXT 10,20,\"3\",0,2,2,2,\"Item: Rice\"\r\nBAR 10,70,320,2\r\n"
            + "BAR 10,74,2,220\r\nBITMAP 10,300,1,2,0,").getBytes(StandardCharsets.UTF_8));
      expected.writeBytes(new byte[]{0x0F, 0x0F});
      expected.writeBytes("\r\nPRINT 1\r\n".getBytes(StandardCharsets.UTF_8));
      assertArrayEquals(expected.toByteArray(), printed(activity.printerSocket));
   }

   @Test
   public void printBuildsAnEscPosReceipt() throws Exception {
      connect("printer", PRINTER);
      List fields = List.of(Map.of("value", "Total", "bold", true, "fontSize", 24, "alignment", "right"), Map.of("elementType", "line"), Map.of("elementType", "image", "value", logo()));
      call("print", print(Map.of("printerLanguage", "esc_pos", "fields", fields)));
      ByteArrayOutputStream expected = new ByteArrayOutputStream();
      expected.writeBytes(new byte[]{0x1B, 0x40, 0x1B, 0x61, 2, 0x1B, 0x45, 1, 0x1B, 0x2D, 0, 0x1D, 0x21, 0x11});
      expected.writeBytes("Total\n\u001Ba\u0000--------------------------------\n\u001Ba\u0000".getBytes(StandardCharsets.UTF_8));
      expected.writeBytes(new byte[]{0x1D, 0x76, 0x30, 0, 1, 0, 2, 0, (byte) 0xF0, (byte) 0xF0, 0x0A, 0x1B, 0x64, 4, 0x1D, 0x56, 0});
      assertArrayEquals(expected.toByteArray(), printed(activity.printerSocket));
   }

   @Test
   public void printFailureDisconnectsThePrinter() throws Exception {
      connect("printer", PRINTER);
      Result result = call("print", print(Map.of("fields", List.of(Map.of("elementType", "logo", "value", "A")))));
      assertEquals("PRINT_FAILED", result.code);
      assertNull(activity.printerSocket);
      assertEquals(false, lastEvent().get("connected"));
   }

   @Test
   public void printWithNoPrinterIsAnError() throws Exception {
      assertEquals("PRINTER_NOT_CONNECTED", call("print", print(Map.of())).code);
   }

   @Test
   public void savePdfWritesIntoDownloads() throws Exception {
      byte[] pdf = "%PDF-1.4 label".getBytes(StandardCharsets.UTF_8);
      Result result = call("savePdf", Map.of("base64", Base64.encodeToString(pdf, Base64.DEFAULT), "fileName", "label.pdf"));
      assertNull(result.code);
      try (InputStream saved = activity.getContentResolver().openInputStream(Uri.parse("content://media/external/downloads/1"))) {
         assertArrayEquals(pdf, saved.readAllBytes());
      }
      assertEquals("PDF_SAVE_FAILED", call("savePdf", Map.of("base64", "A", "fileName", "bad.pdf")).code);
   }

   @Test
   public void scannerErrorsBecomeCodes() {
      Exception[] errors = {new p4.b_2(), new p4.d(), new p4.u_2(), new IllegalStateException()};
      List<String> codes = new ArrayList<>();
      for (Exception error : errors) {
         Result result = new Result();
         new ErrorReportRunnable(error, result).run();
         codes.add(result.code);
      }
      assertEquals(List.of("MOBILE_SCANNER_ALREADY_STARTED_ERROR", "MOBILE_SCANNER_CAMERA_ERROR", "MOBILE_SCANNER_NO_CAMERA_ERROR", "MOBILE_SCANNER_GENERIC_ERROR"), codes);
   }

   @Test
   public void captureResultsReachTheWrappedCallback() {
      List<String> calls = new ArrayList<>();
      q_2 holder = new q_2(new CameraCaptureSession.CaptureCallback() {
         @Override
         public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            calls.add("completed");
         }

         @Override
         public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
            calls.add("failed");
         }
      }, Runnable::run);
      holder.onCaptureCompleted(null, null, null);
      holder.onCaptureFailed(null, null, null);
      assertEquals(List.of("completed", "failed"), calls);
   }

   @Test
   public void itemsSortByTheirValueNullFirst() {
      List<f_2> items = new ArrayList<>();
      for (String value : new String[]{"b", null, "a"}) {
         f_2 item = new f_2();
         item.T = value;
         items.add(item);
      }
      items.sort(new DeviceComparator(2));
      List<Object> sorted = new ArrayList<>();
      items.forEach(item -> sorted.add(item.T));
      assertEquals(Arrays.asList(null, "a", "b"), sorted);
   }
}
