/*
 * Integer codes that tag messages from the client, from the server, and requests to the server.
 */
package com.base.step.config;

public class Constant {
    public static final int MSG_FROM_CLIENT = 0;
    public static final int MSG_FROM_SERVER = 1;
    public static final int REQUEST_SERVER = 2;
}
