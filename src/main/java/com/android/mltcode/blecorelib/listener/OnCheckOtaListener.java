/*
 * Receives the OtaState outcome and a message from an OTA version check.
 */
package com.android.mltcode.blecorelib.listener;

import com.android.mltcode.blecorelib.mode.OtaState;

public interface OnCheckOtaListener
{
    void onResult(OtaState result, String msg);
}
