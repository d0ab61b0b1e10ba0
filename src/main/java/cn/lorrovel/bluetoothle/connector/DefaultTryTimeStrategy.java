/*
 * Default retry delays in milliseconds, growing with the try count.
 */
package cn.lorrovel.bluetoothle.connector;

class DefaultTryTimeStrategy implements TryTimeStrategy {

    final AutoDeviceConnector connector;

    DefaultTryTimeStrategy(AutoDeviceConnector connector) {
        this.connector = connector;
    }

    @Override
    public int nextTryTimes(int times) {
        //1s
        if (times <= 3) {
            return 1000;
        }
        //1min
        if (times <= 10) {
            return 60000;
        }
        //(1~5min)
        if (times <= 30) {
            // Linear from 110000 ms at times 11 up to 300000 ms at times 30; for example, times 15
            // gives 150000.
            return times * 1000 * 10;
        }
        //10min
        return 60000 * 10;
    }
}
