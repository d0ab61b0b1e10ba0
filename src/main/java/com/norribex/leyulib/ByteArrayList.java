package com.norribex.leyulib;

import java.util.ArrayList;
import java.util.Arrays;

public class ByteArrayList extends ArrayList<Byte> {
	public ByteArrayList(int capacity) {
		super(capacity);
	}

	public ByteArrayList() {
		super();
	}

	/**
	 * 添加一个byte数组到ArryList对象
	 * @param array  需要添加的byte数组
	 */
	public void AddRange(Byte[] array) {
		super.addAll(Arrays.asList(array));
	}

	/**
	 * 添加一个byte数组到ArryList对象
	 * @param array  需要添加的byte数组
	 */
	public void AddRange(byte[]array){
		for(int i=0;i<array.length;i++)
		{
			super.add(array[i]);
		}
	}

	/**
	 * 添加byte数组的前length个字节到ArryList对象
	 * @param array  需要添加的byte数组
	 * @param length 需要添加的字节数
	 */
	public void AddRange(byte[]array, int length){
		// A length beyond array.length throws partway, and the bytes already added stay.
		for(int i=0;i<length;i++)
		{
			super.add(array[i]);
		}
	}

	/**
	 * 添加byte数组中从start到end(不含)的字节到ArryList对象
	 * @param array  需要添加的byte数组
	 * @param start  起始下标
	 * @param end    结束下标(不含)
	 */
	public void AddRange(byte[]array, int start, int end){
		for(;start<end;start++)
		{
			super.add(array[start]);
		}
	}

	/**
	 * 从ArrayList里Copy指定个数到byte数组
	 * @param length 需要Copy的byte数组大小
	 * @return copy完成后的byte数据。Copy完后会把ArrayList里对应的数据删除
	 */
	public byte[] CopyTo(int length) {
		byte[] array = new byte[length];
		// If length exceeds size(), this throws before anything is removed, so the list is
		// unchanged.
		for (int i = 0; i < length; i++) {
			array[i] = super.get(i);
		}
		// Removes the copied bytes, so repeated calls consume the list from the front.
		this.RemoveRange(0, length);
		return array;
	}

	/**
	 * Removes the objects in the specified range from the ArrayList.
	 * @param start The zero-based ArrayList index at which to begin removing elements.
	 * @param end The index after the last element to remove.
	 */
	public void RemoveRange(int start, int end) {
		// Public wrapper for the protected removeRange; end is exclusive.
		super.removeRange(start, end);
	}
}
