package com.alvalin.blecore.listener;

/**
 * Any listener SmartBle.registerListener takes; SmartBle tells each the events of its kind.
 */
public interface IBaseListener {
}
