package cn.jalvovio.core.lib.bluetooth.device.kangtaiBP;

/**
 * 接收数据的缓冲，由 CallBack 与回调一起持有
 */
public class MtBuf {
}
