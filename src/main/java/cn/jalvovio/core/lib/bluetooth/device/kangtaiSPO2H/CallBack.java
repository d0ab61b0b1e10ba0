/*
 * Same pairing of an MtBuf with an ICallBack as the kangtaiBP class, typed to this package's
 * MtBuf.
 */
package cn.jalvovio.core.lib.bluetooth.device.kangtaiSPO2H;

import cn.jalvovio.core.lib.bluetooth.device.bluetooth3.ICallBack;

public class CallBack {
    public MtBuf m_mtbuf;
    public ICallBack m_icall;

    public CallBack(MtBuf m_mtbuf, ICallBack m_icall) {
        this.m_mtbuf = m_mtbuf;
        this.m_icall = m_icall;
    }

    public void call() {
        m_icall.call();
    }
}
