/*
 * Orders items for sorting in a mode chosen at construction. In the Bluetooth modes a device
 * without a name is ranked by its address string instead.
 */
package printing;

import android.bluetooth.BluetoothDevice;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

import m5.f_2;

/**
 * Modes 0 and 1 compare Bluetooth devices by display name; any other mode compares the T values of
 * f_2 items. The ordering itself comes from compareValues, which puts null first.
 */
public final class DeviceComparator implements Comparator {
   /**
    * Modes 0 and 1 run identical code.
    */
   public final int sortMode;

   public DeviceComparator(int sortMode) {
      this.sortMode = sortMode;
   }

   @Override
   public final int compare(Object a, Object b) {
      switch (this.sortMode) {
         case 0:
         {
            BluetoothDevice deviceA = (BluetoothDevice) a;
            String nameA = deviceA.getName();
            if (nameA == null) {
               nameA = deviceA.getAddress();
            }
            BluetoothDevice deviceB = (BluetoothDevice) b;
            String nameB = deviceB.getName();
            if (nameB == null) {
               nameB = deviceB.getAddress();
            }
            // compareValues orders two non-null strings by String.compareTo, so case matters:
            // "Zebra" sorts before "apple", because upper-case letters come first.
            return ComparisonsKt.compareValues(nameA, nameB);
         }
         case 1:
         {
            BluetoothDevice deviceA = (BluetoothDevice) a;
            String nameA = deviceA.getName();
            if (nameA == null) {
               nameA = deviceA.getAddress();
            }
            BluetoothDevice deviceB = (BluetoothDevice) b;
            String nameB = deviceB.getName();
            if (nameB == null) {
               nameB = deviceB.getAddress();
            }
            return ComparisonsKt.compareValues(nameA, nameB);
         }
         default:
            // Both T values are cast to String, so items whose T holds anything else throw
            // ClassCastException.
            String first = (String) ((f_2) a).T;
            String second = (String) ((f_2) b).T;
            return ComparisonsKt.compareValues(first, second);
      }
   }
}
