/*
 * Pairs an MtBuf with an ICallBack as one holder with public fields.
 */
package cn.jalvovio.core.lib.bluetooth.device.kangtaiBP;

import cn.jalvovio.core.lib.bluetooth.device.bluetooth3.ICallBack;

public class CallBack {
    public MtBuf m_mtbuf;
    public ICallBack m_icall;

    public CallBack(MtBuf m_mtbuf, ICallBack m_icall) {
        this.m_mtbuf = m_mtbuf;
        this.m_icall = m_icall;
    }

    /**
     * Needs a non-null m_icall; the MtBuf is not touched.
     */
    public void call() {
        m_icall.call();
    }
}
