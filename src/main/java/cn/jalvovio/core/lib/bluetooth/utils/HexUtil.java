package cn.jalvovio.core.lib.bluetooth.utils;

/**
 * describe: 十六进制转换：与 com.clj.fastble.utils.HexUtil 是同一个工具（两份 Message 各用一个名字），
 * 这里沿用那一份：encodeHexStr（小写）、hexStringToBytes、charToByte
 *
 */
public class HexUtil extends com.clj.fastble.utils.HexUtil {
}
