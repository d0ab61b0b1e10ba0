package com.alvalin.blecore.listener;

import com.alvalin.protocal.IPaceNotificationListener;

/**
 * What the watch reports by itself, as decoded by the protocol.
 */
public abstract class ANotificationListener implements IBaseListener, IPaceNotificationListener {
}
