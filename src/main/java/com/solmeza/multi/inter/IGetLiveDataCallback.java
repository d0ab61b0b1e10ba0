package com.solmeza.multi.inter;

/**
 * 实时数据监听，由 ProtocolUtils 保存
 */
public interface IGetLiveDataCallback {
}
