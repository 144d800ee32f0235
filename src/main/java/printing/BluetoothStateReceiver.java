/*
 * Handles Bluetooth broadcasts for MainActivity. Found devices are put into discoveredDevices
 * under their address. An ACL connection, or the adapter turning on, triggers
 * autoConnectSavedDevices. An ACL disconnection of a saved scale, printer or scanner closes that
 * socket and sends a disconnected event. The end of discovery calls finishDiscovery. A null
 * intent, a null action and any other action are ignored.
 */
package printing;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.masterindia.master_india.MainActivity;

public final class BluetoothStateReceiver extends BroadcastReceiver {
   public final MainActivity activity;

   public BluetoothStateReceiver(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      String action = null;
      if (intent != null) {
         action = intent.getAction();
      }
      if (action == null) {
         return;
      }
      BluetoothDevice device;
      String address;
      switch (action) {
         case "android.bluetooth.device.action.FOUND":
            // Android 13 and later use the typed getParcelableExtra; older versions need the
            // untyped, deprecated form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
               device = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE", BluetoothDevice.class);
            } else {
               @SuppressWarnings("deprecation")
               BluetoothDevice oldDevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
               device = oldDevice;
            }
            if (device != null) {
               // Devices arriving without the extra are skipped.
               this.activity.discoveredDevices.put(device.getAddress(), device);
            }
            break;
         case "android.bluetooth.device.action.ACL_CONNECTED":
         case "android.bluetooth.adapter.action.STATE_CHANGED":
            // Only reconnect once the adapter is turned on (STATE_ON)
            if (action.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
               // Integer.MIN_VALUE as the default means a broadcast without a state extra is
               // treated as not on and ignored.
               if (intent.getIntExtra("android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE) != BluetoothAdapter.STATE_ON) {
                  return;
               }
            }
            // An ACL connection of any device, not only a saved one, also starts the saved-device
            // reconnect.
            this.activity.autoConnectSavedDevices();
            break;
         case "android.bluetooth.device.action.ACL_DISCONNECTED":
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
               device = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE", BluetoothDevice.class);
            } else {
               @SuppressWarnings("deprecation")
               BluetoothDevice oldDevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
               device = oldDevice;
            }
            if (device != null) {
               address = device.getAddress();
               if (address == null) {
                  return;
               }
               // The three checks are independent, so an address saved for more than one role
               // disconnects each of those roles.
               if (address.equals(this.activity.getPrefs().getString("scale_address", ""))) {
                  MainActivity.closeQuietly(this.activity.scaleSocket);
                  this.activity.scaleSocket = null;
                  String name = device.getName();
                  // The event carries the device name, or the address when the name is null,
                  // instead of an error text.
                  this.activity.sendConnectionEvent("scale", false, name != null ? name : address, null);
               }
               if (address.equals(this.activity.getPrefs().getString("printer_address", ""))) {
                  MainActivity.closeQuietly(this.activity.printerSocket);
                  this.activity.printerSocket = null;
                  String name = device.getName();
                  this.activity.sendConnectionEvent("printer", false, name != null ? name : address, null);
               }
               if (address.equals(this.activity.getPrefs().getString("scanner_address", ""))) {
                  MainActivity.closeQuietly(this.activity.scannerSocket);
                  this.activity.scannerSocket = null;
                  String name = device.getName();
                  this.activity.sendConnectionEvent("scanner", false, name != null ? name : address, null);
               }
            }
            break;
         case "android.bluetooth.adapter.action.DISCOVERY_FINISHED":
            this.activity.finishDiscovery();
            break;
      }
   }
}
