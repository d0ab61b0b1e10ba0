/*
 * Checked exception that BluetoothManagerService.write throws when the connector reports a failed
 * write.
 */
package com.cyrevo.sdk;

public class BTNotReadyException
  extends Exception
{
  public BTNotReadyException() {}
}
