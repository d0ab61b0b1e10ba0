/*
 * Template for scale commands: public a2s and s2a delegate straight to the subclass hooks _a2s and
 * _s2a.
 */
package com.cyrevo.sdk.cmd;

/**
 * 指令基类。a2s：把指令转成要写给秤的帧（41 长度 05 指令ID [参数]）；
 * s2a：把秤发来的帧解析成结果，arg 为调用方给的初值或要填充的对象。
 */
public abstract class ACmd<T> {

	public byte[] a2s() {
		return _a2s();
	}

	public T s2a(byte[] data, T arg) {
		return _s2a(data, arg);
	}

	protected abstract byte[] _a2s();

	protected abstract T _s2a(byte[] data, T arg);

	public abstract String getTAG();
}
