/*
 * Holds a thread reference plus a tag and a path string, all private and initially null.
 */
package com.sellarel.mcloud.background.fetalheart;

public class AudioSession {

	private Thread thread = null;

	private String tag = null;
	private String path = null;

}
