/*
 * Looks up hidden BluetoothDevice and BluetoothSocket members by reflection once, when the class
 * loads, and keeps each in a static field that is null if the lookup failed. An instance wraps one
 * non-null device and creates RFCOMM sockets on a given channel number. Each create call checks
 * that its method was found, invokes it on the device, and unwraps InvocationTargetException so
 * callers get the underlying exception. The shown members use only the two socket methods.
 */
package com.sellarel.mcloud.background.bt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.ParcelUuid;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectiveBluetoothDevice {

    /**
     * These run in static initialisation, and the finders swallow every exception, so a missing
     * method leaves its field null instead of making class loading fail.
     */
    private final static Method createRfcommSocketMethod =
            findMethodWithParams( BluetoothDevice.class, "createRfcommSocket", new Class[] { int.class } );
    private final static Method createInsecureRfcommSocketMethod =
            findMethodWithParams( BluetoothDevice.class, "createInsecureRfcommSocket", new Class[] { int.class } );
    private final static Method setPinMethod =
            findMethodWithParams( BluetoothDevice.class, "setPin", new Class[] { byte[].class } );
    private final static Method setPasskeyMethod =
            findMethodWithParams( BluetoothDevice.class, "setPasskey", new Class[] { int.class } );
    private final static Method cancelBondProcessMethod =
            findMethod( BluetoothDevice.class, "cancelBondProcess" );

    /**
     * getDeclaredConstructor also finds non-public constructors, which is why findConstructor
     * calls setAccessible; findMethod and findMethodWithParams use getMethod, which only sees
     * public members.
     */
    private final static Constructor socketConstructor = findConstructor( BluetoothSocket.class, new Class[] {
            int.class,
            int.class,
            boolean.class,
            boolean.class,
            BluetoothDevice.class,
            int.class,
            ParcelUuid.class } );

    private static Constructor findConstructor(Class clazz, Class [] args) {

        try {
            Constructor method = clazz.getDeclaredConstructor(args);
            if (!method.isAccessible()) method.setAccessible(true);
            return method;
        } catch (Exception e) {}

        return null;
    }

    private static Method findMethod(Class clazz, String name) {

        try {
            return clazz.getMethod(name);
        } catch (Exception e) { }

        return null;
    }

    /**
     * Any failure, such as NoSuchMethodException or SecurityException, yields null, so every
     * caller must null-check the result.
     */
    private static Method findMethodWithParams(Class clazz, String name, Class[] params) {

        try {
            return clazz.getMethod(name, params);
        } catch (Exception e) { }

        return null;
    }

    public final BluetoothDevice device;

    public ReflectiveBluetoothDevice( BluetoothDevice device ) {

        // Rejecting null here means device is non-null for toString and for every reflective
        // invoke.
        if (device == null) {
            throw new NullPointerException();
        }

        this.device = device;
    }

    public BluetoothSocket createRfcommSocket( int port ) throws Exception {

        // A failed lookup surfaces here as NoSuchMethodException naming the method, at call time
        // instead of at class load.
        if ( createRfcommSocketMethod == null) {
            throw new NoSuchMethodException("createRfcommSocket");
        }

        try {
            return (BluetoothSocket) createRfcommSocketMethod.invoke(device, port);
        } catch (InvocationTargetException e) {

            // Only a cause that is an Exception is rethrown directly; a cause that is an Error, or
            // a null cause, falls through and the wrapper itself is rethrown.
            if (e.getCause() instanceof Exception) {
                // This throws the exception thrown by the reflected method
                throw (Exception) e.getCause();
            }

            // Otherwise rethrow the invocation exception itself
            throw e;
        }
    }

    public BluetoothSocket createInsecureRfcommSocket( int port ) throws Exception {

        if ( createInsecureRfcommSocketMethod == null) {
            throw new NoSuchMethodException("createInsecureRfcommSocket");
        }

        try {
            return (BluetoothSocket) createInsecureRfcommSocketMethod.invoke(device, port);
        } catch (InvocationTargetException e) {

            if (e.getCause() instanceof Exception) {
                // This throws the exception thrown by the reflected method
                throw (Exception) e.getCause();
            }

            // Otherwise rethrow the invocation exception itself
            throw e;
        }
    }

    @Override
    public String toString() {

        return device.toString();
    }
}
