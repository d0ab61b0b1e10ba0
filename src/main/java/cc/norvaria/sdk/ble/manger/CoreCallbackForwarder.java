/*
 * Adapts GattCallBack events to the CoreConnectManger's callback, passing each argument through
 * unchanged, with reConnectSucceed and reBondSucceed mapped to onConnectSucceed and onBondSucceed.
 * The callback field is read on every call, so it can be set or replaced after construction, and
 * while it is null the guarded events are dropped.
 */
package cc.norvaria.sdk.ble.manger;

import android.os.Message;

import cc.norvaria.sdk.ble.utils.DeviceInfo;

final class CoreCallbackForwarder implements  GattCallBack
{
  /**
   * Owner whose callback field receives every forwarded event; this class keeps no state of its
   * own.
   */
  private CoreConnectManger coreManager;

  CoreCallbackForwarder(CoreConnectManger coreConnectManger)
  {
    this.coreManager = coreConnectManger;
  }

@Override
public void handleLogData(byte[] logData) {
	if (this.coreManager.callback == null)
	      return;
	    this.coreManager.callback.handleLogData(logData);
}
  
/**
 * The Message is passed on as the same object, so the receiver sees the original what, args and
 * obj.
 */
public void handleMessage(Message message)
{
  if (this.coreManager.callback == null)
    return;
  this.coreManager.callback.handleMessage(message);
}

@Override
public void reBodyData(byte[] bodyData) {
	if (this.coreManager.callback == null)
	      return;
	    this.coreManager.callback.reBodyData(bodyData);
}

public void reBondSucceed(DeviceInfo deviceInfo)
{
  if (this.coreManager.callback == null)
    return;
  this.coreManager.callback.onBondSucceed(deviceInfo);
}

public void reConnectSucceed(DeviceInfo deviceInfo)
{
  if (this.coreManager.callback == null)
    return;
  this.coreManager.callback.onConnectSucceed(deviceInfo);
}

public void reCoreModle(byte[] data)
{
  if (this.coreManager.callback == null)
    return;
  this.coreManager.callback.reCoreModle(data);
}

public void reDfuError(byte error)
{
}

public void reDfuProgress(int progress)
{
}

public void reDfuSucceed(DeviceInfo deviceInfo)
{
}

public void reDisconnect()
{
  if (this.coreManager.callback == null)
    return;
  this.coreManager.callback.reDisconnect();
}

public void reGarmentState(byte[] state)
{
  if (this.coreManager.callback == null)
    return;
  this.coreManager.callback.reGarmentState(state);
}

@Override
public void reS02Test(short len,byte[] code) {
	this.coreManager.callback.reS02Test(len,code);
}

@Override
public void reSetTimeStamp(byte[] TimeStamp) {
	if (this.coreManager.callback == null)
	      return;
	    this.coreManager.callback.reSetTimeStamp(TimeStamp);
}
}
