/*
 * Holds an optional payment code as raw bytes and, once it is set, appends it as a single msgpack
 * binary value to a list the caller supplies.
 */
package com.alvalin.protocal.model.pay;

import java.util.List;

import org.msgpack.value.Value;
import org.msgpack.value.ValueFactory;

public class Payment {

	public static final int TYPE_WECHAT_PAY = 1;

	private byte[] paymentCode;

	public void setPaymentCode(byte[] code) {
		if (null == code) {
			return;
		}

		paymentCode = code;
	}

	public void addToMsgpack(List<Value> arrays) {

		if (null == paymentCode) {
			return;
		}

		Value value = ValueFactory.newBinary(paymentCode);
		arrays.add(value);
	}

	@Override
	public String toString() {
		if (null == paymentCode) {
			return "[]";
		}
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		int length = paymentCode.length;
		// Bytes are appended as signed decimals with no separator, so the bytes {1, -2} print as
		// [1-2].
		for (int i = 0; i < length; i++) {
			builder.append(paymentCode[i]);
		}
		return builder.append("]").toString();
	}
}
