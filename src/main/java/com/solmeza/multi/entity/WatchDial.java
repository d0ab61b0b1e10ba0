/*
 * Wraps a single dial identifier as a public int, with accessors and a toString.
 */
package com.solmeza.multi.entity;

public class WatchDial {


	
	    public int dial_id;

	    /**
	     * Sets dial_id to 0 explicitly, the same value Java would give an int field by default.
	     */
	    public WatchDial() {
	        this.dial_id=0;
	    }

	    public WatchDial(int dialId) {
	        this.dial_id = dialId;
	    }

	    public int getDial_id() {
	        return dial_id;
	    }

	    public void setDial_id(int dial_id) {
	        this.dial_id = dial_id;
	    }

	    @Override
	    public String toString() {
	        return "WatchDial{" +
	                "dial_id=" + dial_id +
	                '}';
	    }
	

}
