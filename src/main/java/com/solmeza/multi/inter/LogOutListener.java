package com.solmeza.multi.inter;

/**
 * 日志输出监听，由 ProtocolUtils 保存
 */
public interface LogOutListener {
}
