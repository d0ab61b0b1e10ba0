/*
 * A mutable holder for one queued write. Every field is public and set by the caller.
 */
package cc.norvaria.sdk.ble.utils;

/**
 * 一次排队的写操作：write_type 1命令特征，7升级特征，5描述符（object）
 */
public class BleWriteData {
	public int write_type;
	public byte[] write_data;
	public Object object;
}
