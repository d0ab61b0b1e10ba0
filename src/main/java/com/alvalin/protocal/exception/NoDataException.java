/*
 * Unchecked exception that carries only a message, so methods may throw it without declaring it.
 */
package com.alvalin.protocal.exception;

public class NoDataException extends RuntimeException {
    public NoDataException(String msg) {
        super(msg);
    }
}
