/*
 * Connection and scan status callbacks. BluetoothManagerService calls the connection ones through
 * its handler, and only while a listener is set.
 */
package com.cyrevo.sdk;

public abstract interface BTStatusListener
{
  public abstract void onConnectFailed();
  
  public abstract void onConnectStart();
  
  public abstract void onConnectSuccess(String name, String address);
  
  public abstract void onConnecting();
  
  public abstract void onDisconnected();
  
  public abstract void onReadWriteStatus(boolean isCanRead, boolean isCanWrite);
  
  public abstract void onScanEnd(boolean success);
  
  public abstract void onScanStart();
}
