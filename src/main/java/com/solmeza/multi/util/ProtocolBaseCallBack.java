package com.solmeza.multi.util;

import com.solmeza.multi.dfu.BaseDfuProtocolCallBack;

/**
 * ProtocalCallBack with every callback empty; subclasses override only what they need.
 */
public class ProtocolBaseCallBack extends BaseDfuProtocolCallBack {
}
