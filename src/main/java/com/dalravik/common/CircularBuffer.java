/*
 * A fixed ring of 100 slots passes sample arrays between threads in first-in-first-out order. add
 * stores the caller's array itself, without copying it, and get returns the oldest entry. Only add
 * and get are synchronized.
 */
package com.dalravik.common;

/**
 * 循环数组实现
 **/

public class CircularBuffer {
	
	private final int MAX = 100;
	/**
	 * Static, so the latest constructor call sets this value for every instance.
	 */
	public static int EleBufSize = 0;
	public int iadd = 0;
	public int iget = 0;
	private int elementcounts = 0;
	
	/**
	 * 结点数据类定义
	 **/
	
	protected class Element {
		public short[] element;
		public int elength = 0;
		public Element(int eleSize)
		{
			element = new short[eleSize];
		}
	}
	
	private Element mElement = null;
	private Element [] buffer = null;

	public CircularBuffer(int eleBuSize) {
		EleBufSize = eleBuSize;
		mElement = new Element(EleBufSize);
		buffer = new Element[MAX];
	}
	
	/**
	 * 弹出第一个数据
	 **/
	public synchronized Element get() {
		if (elementcounts > 0) {
			int iget1 = iget;
			iget = addring(iget);
			elementcounts--;
			return buffer[iget1];
		} else {
			System.out.printf("CircularBuffer.get() ==> empty!");
			return null;
		}
	}
	
	/**
	 * 添加一个Element
	 **/
	public synchronized boolean add(short[] s, int slength) {
		if (elementcounts < MAX) {
			mElement = new Element(0);
			mElement.element = s;
			mElement.elength = slength;
			buffer[iadd] = mElement;
			iadd = addring(iadd);
			elementcounts++;
			return true;
		} else {
			System.out.printf("CircularBuffer.add() ==> full!");
			return false;
		}
	}
	
	/**
	 * 检查缓冲区是否为空
	 **/
	public boolean isempty() {
		return elementcounts == 0;
	}
	
	/**
	 * 检查缓冲区是否满
	 **/
	public boolean isfull() {
		return elementcounts == MAX;
	}
	
	/**
	 * 检查添加指针是否到达最大值
	 **/
	public boolean firstMaxCapa() {
		// True only while the next add would write slot 99. The value drops back to false after
		// the index wraps to 0.
		return iadd == MAX - 1;
	}
	
	/**
	 * 加减循环变量
	 **/
	private int addring(int i) {
		// Advances an index, wrapping 99 back to 0.
		return ++i == MAX ? 0 : i;
	}
}
