/*
 * Maps a try count to the wait before the next connect attempt.
 */
package cn.lorrovel.bluetoothle.connector;

public interface TryTimeStrategy {
    /**
     * @return 下次尝试连接的毫秒值,大于0
     */
    int nextTryTimes(int times);
}
