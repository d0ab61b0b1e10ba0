/*
 * Checked exception built only from a message string, with no error code or cause.
 */
package com.zalsarel.lib.core.exception;

public class DisconnectException extends Exception {
    private static final long serialVersionUID = 1L;
	
	public DisconnectException(String message) {
        super(message);
    }
}
