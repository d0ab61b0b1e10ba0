/*
 * Checked exception with no message and no fields, so any method that throws it must declare it.
 */
package com.alvalin.protocal.exception;

public class BusyException extends Exception {


}
