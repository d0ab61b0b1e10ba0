/*
 * Static helpers on the default Bluetooth adapter. Each toggle returns true at once if the adapter
 * is already in the wanted state; otherwise it returns the adapter's enable or disable result.
 */
package com.cyrevo.sdk;

import android.bluetooth.BluetoothAdapter;

public class BluetoothControl
{
  public static boolean btIsOpen()
  {
    return BluetoothAdapter.getDefaultAdapter().isEnabled();
  }
  
  public static boolean closeBt()
  {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    if (!adapter.isEnabled()) {
      return true;
    }
    return adapter.disable();
  }
  
  public static boolean openBT()
  {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    if (adapter.isEnabled()) {
      return true;
    }
    return adapter.enable();
  }
}
