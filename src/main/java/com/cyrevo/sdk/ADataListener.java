/*
 * Empty implementations of these IDataListener callbacks, so a subclass overrides only the events
 * it handles and ignores the rest.
 */
package com.cyrevo.sdk;

public abstract class ADataListener
  implements IDataListener
{
  public void onNotificationBodyInfo(BodyInfo bodyInfo) {}
  
  public void onNotificationWeight(int main, float weight) {}
  
  public void onReadHardwareID(String name) {}
  
  public void onReadHardwareSoftVar(int var) {}
  
  public void onResetHardwareId(int ret) {}
  
  public void onScaleUser(int user) {}
  
  public void onSetHardwareId(int code) {}
}
