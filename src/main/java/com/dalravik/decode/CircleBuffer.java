/*
 * Keeps the most recent 44100 shorts in a fixed ring: add and addSingle write at a cursor that
 * wraps back to 0, while the index-based getters and setters reduce their index modulo the size
 * and do not move that cursor.
 */
package com.dalravik.decode;

public class CircleBuffer {
	private final int M=44100;

	private int writeIndex;
	private short[] buffer;

	public CircleBuffer(){
		buffer = new short[M];
	}
	public void add(short[] shorts){
		for (int i = 0; i < shorts.length; i++) {
			addSingle(shorts[i]);
		}
	}
	public void addSingle(short s){
		buffer[writeIndex] = s;
		writeIndex=addring(writeIndex);
	}
	public void setByIndex(int indec,short[] shorts){
		for (int i = 0; i < shorts.length; i++) {
			setSingleByIndex(indec+i, shorts[i]);		
		}
	}
	public void setSingleByIndex(int indec,short s){
		// Positions past the end wrap around, so index 44105 lands in slot 5.
		indec = indec%M;
		buffer[indec] = s;
	}
	
	public short[] get(int indec,int len){
		short[] retVal = new short[len];
		for (int i = 0; i < retVal.length; i++) {
			retVal[i] = getSingleByIndex(indec+i);
		}
		return retVal;
	}
	public short getSingleByIndex(int indec){
		indec = indec%M;
		return buffer[indec];
	}
	


	private int addring(int index){
		int i=index;
		i=i+1;
		// Wraps the write cursor so that it stays within the array.
		if(i==M){
			i=0;
		}
		return i;
	}



}
