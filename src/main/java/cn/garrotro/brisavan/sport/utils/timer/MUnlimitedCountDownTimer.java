package cn.garrotro.brisavan.sport.utils.timer;

/**
 * 说明：
 *      正常倒计时，完成时间很长，约11.5天
 *
 */
public abstract class MUnlimitedCountDownTimer  extends MCountDownTimer {

    /**
     * @param countDownInterval The interval in millis that the user receives callbacks
     */
    public MUnlimitedCountDownTimer(long countDownInterval) {
        /*长毫秒（约11.5天）*/
        super(999999999l, countDownInterval);
    }

    /**
     * An empty onFinish; with a 999999999 ms duration, finishing rarely happens.
     */
    @Override
    public void onFinish() {

    }

}
