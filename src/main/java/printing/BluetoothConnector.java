/*
 * Connects to a Bluetooth device by address on a background thread and stores the socket in
 * MainActivity's slot for the given type: scale, scanner, or printer for any other type. A secure
 * RFCOMM socket is tried first, then an insecure one. On success the previous socket of that type
 * is closed and replaced, and a connected event carries the device name. Scales and scanners then
 * start reading. On failure the slot is cleared and a disconnected event is sent. In every case
 * the type's connecting flag is reset at the end.
 */
package printing;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.masterindia.master_india.MainActivity;

public final class BluetoothConnector implements Runnable {
   public final MainActivity activity;
   public final String address;
   public final String deviceType;
   /**
    * Chooses the failure message: "Saved device unavailable" when true, "Unable to connect"
    * otherwise.
    */
   public final boolean savedDevice;

   public BluetoothConnector(MainActivity activity, String address, String deviceType, boolean savedDevice) {
      this.activity = activity;
      this.address = address;
      this.deviceType = deviceType;
      this.savedDevice = savedDevice;
   }

   @Override
   public final void run() {
      String address = this.address;
      BluetoothSocket socket = null;
      try {
         try {
            BluetoothAdapter adapter = activity.getBluetoothAdapter();
            if (adapter != null) {
               adapter.cancelDiscovery();
            }
            // A null adapter here, or an address getRemoteDevice rejects, throws and takes the
            // failure branch below.
            BluetoothDevice remoteDevice = activity.getBluetoothAdapter().getRemoteDevice(address);
            // Falls back to an insecure socket; the failed one is closed, and the fallback is kept
            // for cleanup in the failure branch
            BluetoothSocket connected = null;
            try {
               connected = remoteDevice.createRfcommSocketToServiceRecord(MainActivity.SERIAL_PORT_UUID);
               connected.connect();
            } catch (Exception e) {
                MainActivity.closeQuietly(connected);
                connected = socket = remoteDevice.createInsecureRfcommSocketToServiceRecord(MainActivity.SERIAL_PORT_UUID);
                connected.connect();
            }
            socket = connected;
            String name = remoteDevice.getName();
            if (name != null) {
               // From here on address holds the device name when one is known, so events and reads
               // are labelled by name.
               address = name;
            }
            if (deviceType.equals("scale")) {
               MainActivity.closeQuietly(activity.scaleSocket);
               activity.scaleSocket = socket;
               activity.sendConnectionEvent("scale", true, address, activity.liveWeight);
               activity.readScale(socket, address);
            } else if (deviceType.equals("scanner")) {
               MainActivity.closeQuietly(activity.scannerSocket);
               activity.scannerSocket = socket;
               activity.sendConnectionEvent("scanner", true, address, null);
               activity.readScanner(socket, address);
            } else {
               MainActivity.closeQuietly(activity.printerSocket);
               activity.printerSocket = socket;
               // The printer language is detected from the name, or the address if there is no
               // name, and saved. The print task falls back to this saved value when a request
               // names no valid language.
               activity.getPrefs().edit().putString("printer_language", MainActivity.detectPrinterLanguage(address)).apply();
               activity.sendConnectionEvent("printer", true, address, null);
            }
         } catch (Exception e) {
             MainActivity.closeQuietly(socket);
             if (deviceType.equals("scale")) {
                 activity.scaleSocket = null;
             } else if (deviceType.equals("scanner")) {
                 activity.scannerSocket = null;
             } else {
                 activity.printerSocket = null;
             }
             // The event uses deviceType as given, so an unrecognised type is reported under its
             // own name even though it filled the printer slot.
             activity.sendConnectionEvent(deviceType, false, savedDevice ? "Saved device unavailable" : "Unable to connect", null);
         }
      } finally {
          // Runs after success and after failure, so a new connect attempt for this type is not
          // blocked by a stale flag.
          if (deviceType.equals("scale")) {
              activity.scaleConnecting = false;
          } else if (deviceType.equals("scanner")) {
              activity.scannerConnecting = false;
          } else {
              activity.printerConnecting = false;
          }
      }
   }
}
