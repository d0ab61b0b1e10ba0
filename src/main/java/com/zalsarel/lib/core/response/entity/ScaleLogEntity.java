/*
 * Holds one log frame from the scale: its sequence byte and its payload converted to text.
 * ScaleLogResponse builds it, and toString() prints both for logging.
 */
package com.zalsarel.lib.core.response.entity;

/**
 * 包含Log类
 */
public class ScaleLogEntity {
	private byte dataSequence;
	private String content;

	public ScaleLogEntity(byte dataSequence, String content) {
		this.dataSequence = dataSequence;
		this.content = content;
	}

	public byte getDataSequence() {
		return dataSequence;
	}

	public String getContent() {
		return content;
	}

	public void setDataSequence(byte dataSequence) {
		this.dataSequence = dataSequence;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		// The byte is printed as a signed decimal.
		return "sequence: " + dataSequence + "\n" + "content: " + content;
	}
}
