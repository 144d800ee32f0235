/*
 * Bridges a Flutter UI to Bluetooth serial devices. onMethodCall lists paired devices, starts
 * discovery, connects or disconnects a role, and hands print and PDF jobs to worker threads.
 * Connection, weight, scan and device-list results go back as maps posted to the UI thread. Each
 * of the three roles keeps one socket and a connecting flag, and both are written off the main
 * thread. A role's address is saved on connect and removed on disconnect, so onCreate can
 * reconnect saved roles. The static builders turn a print map's fields into TSPL label bytes or
 * ESC/POS receipt bytes.
 */
package com.masterindia.master_india;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;

import d5.r_2;

import e5.g_2;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import printing.BackgroundTask;
import printing.BluetoothConnector;
import printing.BluetoothStateReceiver;
import printing.DeviceComparator;
import printing.LabelPrintField;
import printing.MapCallbackRunnable;

/**
 * Hosts the Flutter UI: the engine calls onMethodCall for the method channel and sets eventSink
 * for the event channel. Each role (printer, scale, scanner) keeps one socket.
 */
public class MainActivity extends Activity {
   /** The serial-port profile that printers, scales and scanners speak. */
   public static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

   /**
    * One open socket per role, null while that role is down; reader threads clear them, so they
    * are volatile for the main thread to see.
    */
   public volatile BluetoothSocket printerSocket;
   public volatile BluetoothSocket scaleSocket;
   public volatile BluetoothSocket scannerSocket;
   /**
    * Set before a connection thread starts, so autoConnectSavedDevices skips a role that already
    * has an attempt in flight.
    */
   public volatile boolean printerConnecting;
   public volatile boolean scaleConnecting;
   public volatile boolean scannerConnecting;
   /**
    * Emptied by startScan and reported, re-sorted, by finishDiscovery; an entry put under an
    * existing key replaces the old one instead of adding a second.
    */
   public final Map<String, BluetoothDevice> discoveredDevices = new LinkedHashMap<>();
   /**
    * The last number read from the scale; it is kept after the scale drops.
    */
   public volatile Double liveWeight;
   public g_2 eventSink;

   private BluetoothStateReceiver bluetoothReceiver;

   /**
    * Null becomes the empty string, so missing print-map keys fill templates and fields with
    * nothing rather than "null".
    */
   public static String toSafeString(Object value) {
      return value == null ? "" : value.toString();
   }

   /**
    * Skips null and swallows close failures, so onDestroy still closes the remaining sockets after
    * one fails.
    */
   public static void closeQuietly(Closeable closeable) {
      try {
         if (closeable != null) {
            closeable.close();
         }
      } catch (Exception e) {
      }
   }

   /** The printer language for a device name: receipt printers speak ESC/POS, the rest TSPL. */
   public static String detectPrinterLanguage(String name) {
      // Locale.US keeps the uppercasing independent of the device language. "POS-58 Receipt" gives
      // ESC_POS, and a name with neither word gives TSPL.
      String upper = name.toUpperCase(Locale.US);
      return upper.contains("POS") || upper.contains("RECEIPT") ? "ESC_POS" : "TSPL";
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      IntentFilter filter = new IntentFilter();
      filter.addAction(BluetoothDevice.ACTION_FOUND);
      filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
      filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
      filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
      filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
      this.bluetoothReceiver = new BluetoothStateReceiver(this);
      registerReceiver(this.bluetoothReceiver, filter);
      // Reconnects every role whose address an earlier connect saved.
      autoConnectSavedDevices();
   }

   @Override
   protected void onDestroy() {
      unregisterReceiver(this.bluetoothReceiver);
      closeQuietly(this.printerSocket);
      closeQuietly(this.scaleSocket);
      closeQuietly(this.scannerSocket);
      super.onDestroy();
   }

   public SharedPreferences getPrefs() {
      // Holds one "<role>_address" entry per role, written by connect and removed by disconnect.
      return getSharedPreferences("bluetooth_devices", Context.MODE_PRIVATE);
   }

   public BluetoothAdapter getBluetoothAdapter() {
      return ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
   }

   /** The method channel: the Flutter engine calls this for each method it invokes. */
   public void onMethodCall(String method, Map arguments, r_2 result) {
      // A method name not listed here returns without calling result.
      switch (method) {
         case "getPairedDevices":
            result.d(deviceList(getBluetoothAdapter().getBondedDevices(), 0));
            return;
         case "startScan":
            this.discoveredDevices.clear();
            getBluetoothAdapter().startDiscovery();
            result.d(null);
            return;
         case "connect":
            { String address = (String) arguments.get("address");
               String deviceType = (String) arguments.get("deviceType");
               // The address is saved before the attempt, so the role is retried at the next start
               // even if this attempt fails.
               getPrefs().edit().putString(deviceType + "_address", address).apply();
               // Marked before the thread starts so autoConnectSavedDevices cannot start a second
               // attempt for this role.
               setConnecting(deviceType, true);
               new Thread(new BluetoothConnector(this, address, deviceType, false)).start();
               // Answered at once; the outcome arrives later as a connection event.
               result.d(null);
               return;
            }
         case "disconnect":
            { String deviceType = (String) arguments.get("deviceType");
               // The field is cleared right after closing. The reader thread that ends because of
               // the close then no longer finds its socket in the role and sends no second
               // disconnect event.
               closeQuietly(socketOf(deviceType));
               setSocket(deviceType, null);
               // Removing the saved address keeps autoConnectSavedDevices from bringing the role
               // back.
               getPrefs().edit().remove(deviceType + "_address").apply();
               sendConnectionEvent(deviceType, false, "", null);
               result.d(null);
               return;
            }
         case "print":
            if (this.printerSocket == null) {
               result.a("PRINTER_NOT_CONNECTED", "No printer is connected.", null);
            } else {
               // The current printer socket is captured here, so a later reconnect does not change
               // where this job writes.
               new Thread(new BackgroundTask(arguments, this, this.printerSocket, result, 1)).start();
            }
            return;
         case "savePdf":
            new Thread(new BackgroundTask(arguments.get("base64"), this, arguments.get("fileName"), result, 0)).start();
            return;
      }
   }

   public void sendConnectionEvent(String deviceType, boolean connected, String name, Object weight) {
      LinkedHashMap map = new LinkedHashMap();
      map.put("event", "connection");
      map.put("deviceType", deviceType);
      map.put("connected", connected);
      map.put("name", name);
      map.put("weight", weight);
      // Posting to the UI thread lets connector and reader threads call this directly.
      runOnUiThread(new MapCallbackRunnable(this, map, 0));
   }

   private void sendEvent(String event, String name, String key, Object value) {
      LinkedHashMap map = new LinkedHashMap();
      map.put("event", event);
      map.put("name", name);
      map.put(key, value);
      runOnUiThread(new MapCallbackRunnable(this, map, 1));
   }

   public void readScale(BluetoothSocket socket, String name) {
      readLines(socket, name, "scale");
   }

   public void readScanner(BluetoothSocket socket, String name) {
      readLines(socket, name, "scanner");
   }

   /** A thread turns each line into an event; when the stream ends the role drops. */
   private void readLines(BluetoothSocket socket, String name, String role) {
      // Matches an optional minus, digits and an optional fraction. A leading plus is outside the
      // match, so "ST,GS,+012.50kg" yields "012.50", which parses to 12.5.
      Pattern number = Pattern.compile("-?\\d+(\\.\\d+)?");
      new Thread(() -> {
         try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            // readLine blocks until a line ends. End of stream returns null, and a read error from
            // a closed socket lands in the catch, so either one ends the loop.
            while ((line = reader.readLine()) != null) {
               if (role.equals("scanner")) {
                  // Blank lines are dropped and the rest trimmed, so " 8901234567890 " is sent as
                  // 8901234567890.
                  if (!line.isBlank()) {
                     sendEvent("scan", name, "barcode", line.trim());
                  }
               } else {
                  Matcher matcher = number.matcher(line);
                  // A line with no number, such as "no reading", sends nothing and leaves
                  // liveWeight unchanged.
                  if (matcher.find()) {
                     this.liveWeight = Double.valueOf(matcher.group());
                     sendEvent("weight", name, "weight", this.liveWeight);
                  }
               }
            }
         } catch (Exception e) {
         }
         // Only the reader of the socket still assigned to the role tears it down. An old reader
         // that ends after a disconnect or reconnect leaves the newer state alone.
         if (socketOf(role) == socket) {
            closeQuietly(socket);
            setSocket(role, null);
            sendConnectionEvent(role, false, name, null);
         }
      }).start();
   }

   public void autoConnectSavedDevices() {
      // A role is skipped if it has no saved address, is already connected or has an attempt in
      // flight, so repeated calls start nothing new for it.
      for (String role : new String[]{"scale", "printer", "scanner"}) {
         String address = getPrefs().getString(role + "_address", null);
         if (address != null && socketOf(role) == null && !isConnecting(role)) {
            setConnecting(role, true);
            new Thread(new BluetoothConnector(this, address, role, true)).start();
         }
      }
   }

   public void finishDiscovery() {
      LinkedHashMap map = new LinkedHashMap();
      map.put("event", "devices");
      map.put("devices", deviceList(this.discoveredDevices.values(), 1));
      runOnUiThread(new MapCallbackRunnable(this, map, 1));
   }

   /**
    * Sorts a copy, so the source keeps its order. Each device becomes a name and address map, and
    * the name may be null.
    */
   private static List deviceList(Collection<BluetoothDevice> devices, int sortMode) {
      List<BluetoothDevice> sorted = new ArrayList<>(devices);
      sorted.sort(new DeviceComparator(sortMode));
      List list = new ArrayList();
      for (BluetoothDevice device : sorted) {
         LinkedHashMap map = new LinkedHashMap();
         map.put("name", device.getName());
         map.put("address", device.getAddress());
         list.add(map);
      }
      return list;
   }

   private BluetoothSocket socketOf(String role) {
      // Any role other than "scale" or "scanner", including an unknown one, maps to the printer;
      // setSocket, isConnecting and setConnecting follow the same rule.
      return role.equals("scale") ? this.scaleSocket : role.equals("scanner") ? this.scannerSocket : this.printerSocket;
   }

   private void setSocket(String role, BluetoothSocket socket) {
      if (role.equals("scale")) {
         this.scaleSocket = socket;
      } else if (role.equals("scanner")) {
         this.scannerSocket = socket;
      } else {
         this.printerSocket = socket;
      }
   }

   private boolean isConnecting(String role) {
      return role.equals("scale") ? this.scaleConnecting : role.equals("scanner") ? this.scannerConnecting : this.printerConnecting;
   }

   private void setConnecting(String role, boolean connecting) {
      if (role.equals("scale")) {
         this.scaleConnecting = connecting;
      } else if (role.equals("scanner")) {
         this.scannerConnecting = connecting;
      } else {
         this.printerConnecting = connecting;
      }
   }

   /** Each {{name}} in template becomes the print map's value under name. */
   public static byte[] fillTemplate(String template, Map map) {
      // Only word characters form a name, so "{{first name}}" is left as written. A name absent
      // from the map becomes empty text.
      Matcher matcher = Pattern.compile("\\{\\{(\\w+)\\}\\}").matcher(template);
      StringBuffer text = new StringBuffer();
      while (matcher.find()) {
         // quoteReplacement makes a $ or backslash in a value print as itself rather than be read
         // as a group reference. With name Rice, {{name}} becomes Rice.
         matcher.appendReplacement(text, Matcher.quoteReplacement(toSafeString(map.get(matcher.group(1)))));
      }
      matcher.appendTail(text);
      return text.toString().getBytes(StandardCharsets.UTF_8);
   }

   private static List<LabelPrintField> labelFields(Map map) {
      Object labelConfig = map.get("labelConfig");
      // A missing or non-map labelConfig, or non-list fields, gives an empty list, so the builders
      // emit only their fixed start and end.
      Object fields = labelConfig instanceof Map ? ((Map) labelConfig).get("fields") : null;
      List<LabelPrintField> result = new ArrayList<>();
      if (!(fields instanceof List)) {
         return result;
      }
      for (Object item : (List) fields) {
         if (!(item instanceof Map)) {
            continue;
         }
         Map field = (Map) item;
         // Absent text keys become empty strings and non-numeric measurements null. Bold and
         // underline are true only for a Boolean true.
         result.add(new LabelPrintField(toSafeString(field.get("key")), toSafeString(field.get("elementType")),
               toSafeString(field.get("label")), toSafeString(field.get("value")), toDouble(field.get("fontSize")),
               Boolean.TRUE.equals(field.get("bold")), Boolean.TRUE.equals(field.get("underline")),
               toSafeString(field.get("alignment")), toDouble(field.get("x")), toDouble(field.get("y")),
               toDouble(field.get("width")), toDouble(field.get("height")), toSafeString(field.get("lineOrientation"))));
      }
      return result;
   }

   private static Double toDouble(Object value) {
      return value instanceof Number ? ((Number) value).doubleValue() : null;
   }

   /** "logo" for the logo types, "line" for the line types and "text" for the rest. */
   private static String fieldKind(LabelPrintField field) {
      // Lowercased first, so "Logo" counts as a logo; an empty type falls to text.
      switch (field.elementType.toLowerCase(Locale.US)) {
         case "company_logo": case "logo": case "image":
            return "logo";
         case "decorative_line": case "line": case "divider":
            return "line";
         default:
            return "text";
      }
   }

   private static String fieldText(LabelPrintField field) {
      // A blank label prints only the value; label "Item" and value "Rice" give "Item: Rice".
      return field.label.isBlank() ? field.value : field.label + ": " + field.value;
   }

   /** The character size multiplier, 1 to 8, one step for every 12 points of fontSize. */
   private static int sizeMultiplier(LabelPrintField field) {
      // fontSize 24 gives round(2.0) = 2. A size of 5 rounds to 0 and is raised to 1, and 200
      // rounds to 17 and is capped at 8.
      return field.fontSize == null ? 1 : Math.max(1, Math.min(8, (int) Math.round(field.fontSize / 12)));
   }

   /** The logo's base64 image as 1-bit rows, a set bit for each dark pixel. */
   private static byte[][] monochromeRows(String base64) {
      // Bad base64, or bytes that BitmapFactory cannot decode, ends in an exception here rather
      // than an empty image.
      byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
      Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
      int width = bitmap.getWidth();
      // Each row takes (width + 7) / 8 bytes, so 8 pixels need 1 byte and 9 need 2, with the spare
      // low bits left clear.
      byte[][] rows = new byte[bitmap.getHeight()][(width + 7) / 8];
      for (int y = 0; y < rows.length; y++) {
         for (int x = 0; x < width; x++) {
            int pixel = bitmap.getPixel(x, y);
            // Integer luma with the usual 0.299, 0.587 and 0.114 weights. Pixels under half
            // opacity count as light whatever their colour.
            int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
            if (Color.alpha(pixel) >= 128 && luminance < 128) {
               // Bits fill from the top bit down: x = 0 sets 0x80 and x = 3 sets 0x10, so four
               // dark pixels at the left of an 8-pixel row give 0xF0.
               rows[y][x / 8] |= (byte) (0x80 >> (x % 8));
            }
         }
      }
      return rows;
   }

   /** A TSPL label of 50 x 30 mm; fields without a position stack down the label. */
   public static byte[] buildTsplLabel(Map map) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      StringBuilder text = new StringBuilder("SIZE 50 mm,30 mm\r\nGAP 2 mm,0 mm\r\nCLS\r\n");
      // Where the next field without a y goes; every field moves it below itself plus 6 dots.
      int nextY = 10;
      for (LabelPrintField field : labelFields(map)) {
         // A missing x defaults to 10. A given y is used as is, and nextY still restarts below it.
         int x = field.x == null ? 10 : (int) Math.round(field.x);
         int y = field.y == null ? nextY : (int) Math.round(field.y);
         String kind = fieldKind(field);
         if (kind.equals("logo")) {
            byte[][] rows = monochromeRows(field.value);
            // The width is in bytes per row and the height in rows.
            text.append("BITMAP ").append(x).append(',').append(y).append(',').append(rows[0].length).append(',').append(rows.length).append(",0,");
            // Pending text is written and cleared before the raw bitmap bytes, so the commands
            // stay in order around them.
            out.writeBytes(text.toString().getBytes(StandardCharsets.UTF_8));
            text.setLength(0);
            // TSPL prints a dot for each clear bit.
            for (byte[] row : rows) {
               for (byte b : row) {
                  // write(int) keeps only the low byte, so 0xF0 goes out as 0x0F.
                  out.write(~b);
               }
            }
            text.append("\r\n");
            nextY = y + rows.length + 6;
         } else if (kind.equals("line")) {
            boolean vertical = field.lineOrientation.equalsIgnoreCase("vertical");
            // With no sizes given, a vertical line is 2 by 220 and any other line is 380 by 2. A
            // divider at y 74 thus moves nextY to 300.
            int width = field.width != null ? (int) Math.round(field.width) : vertical ? 2 : 380;
            int height = field.height != null ? (int) Math.round(field.height) : vertical ? 220 : 2;
            text.append("BAR ").append(x).append(',').append(y).append(',').append(width).append(',').append(height).append("\r\n");
            nextY = y + height + 6;
         } else {
            int size = sizeMultiplier(field);
            String alignment = field.alignment.toLowerCase(Locale.US);
            // 1, 2 and 3 select left, centre and right; any other value is left.
            int align = alignment.equals("center") ? 2 : alignment.equals("right") ? 3 : 1;
            String value = fieldText(field);
            text.append("TEXT ").append(x).append(',').append(y).append(",\"3\",0,").append(size).append(',').append(size)
                  .append(',').append(align).append(",\"").append(value).append("\"\r\n");
            if (field.underline) {
               // The bar sits 2 dots below a text height of 24 per size step and is 16 dots wide
               // per character per step. "Item: Rice" at y 20 with size 2 gives BAR 10,70,320,2.
               text.append("BAR ").append(x).append(',').append(y + 24 * size + 2).append(',').append(value.length() * 16 * size).append(",2\r\n");
            }
            // In that example nextY becomes 20 + 48 + 6 = 74.
            nextY = y + 24 * size + 6;
         }
      }
      text.append("PRINT 1\r\n");
      out.writeBytes(text.toString().getBytes(StandardCharsets.UTF_8));
      return out.toByteArray();
   }

   /** An ESC/POS receipt: one line per field, then feed and cut. */
   public static byte[] buildEscPosReceipt(Map map) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      out.writeBytes(new byte[]{0x1B, 0x40});
      for (LabelPrintField field : labelFields(map)) {
         String alignment = field.alignment.toLowerCase(Locale.US);
         // The byte after 0x1B 0x61 is 0, 1 or 2 for left, centre or right. It is sent for every
         // field, logos and lines included.
         out.writeBytes(new byte[]{0x1B, 0x61, (byte) (alignment.equals("center") ? 1 : alignment.equals("right") ? 2 : 0)});
         String kind = fieldKind(field);
         if (kind.equals("logo")) {
            byte[][] rows = monochromeRows(field.value);
            int width = rows[0].length;
            // Width in bytes and height in rows each take two bytes, low byte first.
            out.writeBytes(new byte[]{0x1D, 0x76, 0x30, 0, (byte) width, (byte) (width >> 8), (byte) rows.length, (byte) (rows.length >> 8)});
            for (byte[] row : rows) {
               // Rows go out as built, with a set bit for each dark pixel, unlike the inverted
               // TSPL bitmap.
               out.writeBytes(row);
            }
         } else if (kind.equals("line")) {
            // A line is always 32 dashes, whatever its size or orientation.
            out.writeBytes("-".repeat(32).getBytes(StandardCharsets.UTF_8));
         } else {
            int size = sizeMultiplier(field) - 1;
            // The three flag bytes carry bold, underline and size. The size step minus one fills
            // both nibbles, so fontSize 24 gives 1 and then 0x11.
            out.writeBytes(new byte[]{0x1B, 0x45, (byte) (field.bold ? 1 : 0), 0x1B, 0x2D, (byte) (field.underline ? 1 : 0), 0x1D, 0x21, (byte) (size << 4 | size)});
            out.writeBytes(fieldText(field).getBytes(StandardCharsets.UTF_8));
         }
         out.write(0x0A);
      }
      out.writeBytes(new byte[]{0x1B, 0x64, 4, 0x1D, 0x56, 0});
      return out.toByteArray();
   }
}
