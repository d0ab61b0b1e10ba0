/*
 * Wraps one shortcut-operation type code. The no-argument constructor defaults it to 2, and
 * getType and setType read and replace it.
 */
package com.solmeza.multi.entity;

/**
 * 快捷操作模式的实体对象
 */
public class Shortcut {
	/**
	 * 快捷操作的类型
	 */
	private int func1;

	/**
	 * 当传空的时候默认是侧滑的类型
	 */
	public Shortcut() {
		func1 = 2;
	}

	/**
	 * 设置快捷操作的类型
	 */
	public Shortcut(int func1) {
		this.func1 = func1;
	}

	public int getType() {
		return func1;
	}

	public void setType(int func1) {
		this.func1 = func1;
	}

	@Override
	public String toString() {
		return "Shortcut{" +
				"func1=" + func1 +
				'}';
	}
}
