/*
 * Holds the process-wide scanner, connector and performer for the wristband library and sets them
 * up once. When this is the app's Application class, onCreate runs init only in the process whose
 * name equals the package name, so other processes skip the Bluetooth setup; apps may also call
 * init themselves. init keeps the first Application it receives and initializes a class loaded by
 * name through reflection, then the BLE library. It then wraps the library scanner and creates a
 * single WristbandDevice that serves as both connector and performer. The static getters throw
 * until init has run.
 */
package com.garmetor.wristband;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.support.annotation.Nullable;

import cn.lorrovel.bluetoothle.BluetoothLeApp;

import com.garmetor.wristband.connector.IDeviceConnector;
import com.garmetor.wristband.performer.IDevicePerformer;
import com.garmetor.wristband.scanner.IDeviceScanner;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class WristbandApplication extends Application {

    private static Application application;
    private static IDeviceConnector deviceConnector;
    private static IDevicePerformer devicePerformer;
    private static IDeviceScanner deviceScanner;
    private static boolean debugEnabled;
    private static boolean deviceStatusEnabled;

    @Nullable
    private String findProcessName(Context context, int pid) {
        //找到指定进程的名称
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = mActivityManager.getRunningAppProcesses();
        if (procInfos == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo proc : procInfos) {
            if (proc.pid == pid) {
                return proc.processName;
            }
        }
        return null;
    }

    /**
     * Calls the static initial(Context) method on the named class when it is present. Any
     * reflective failure, including a missing class, is printed and otherwise ignored, so init
     * continues.
     */
    private static void initGlobalGatt(Context context) {
        try {
            Class clazz = Class.forName("com.realsil.android.blehub.dfu.GlobalGatt");
            Method method = clazz.getMethod("initial", Context.class);
            method.invoke(null, context);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public static Context getContext() {
        if (application == null) {
            throw new UnsupportedOperationException("Please init WristbandApplication at first");
        }
        return application;
    }

    public static IDeviceConnector getDeviceConnector() {
        if (application == null) {
            throw new UnsupportedOperationException("Please init WristbandApplication at first");
        }
        return deviceConnector;
    }


    public static IDevicePerformer getDevicePerformer() {
        if (application == null) {
            throw new UnsupportedOperationException("Please init WristbandApplication at first");
        }
        return devicePerformer;
    }

    public static IDeviceScanner getDeviceScanner() {
        if (application == null) {
            throw new UnsupportedOperationException("Please init WristbandApplication at first");
        }
        return deviceScanner;
    }

    public static void init(Application app) {
        // Only the first call has effect; later calls, even with a different Application, return
        // without changing anything.
        if (application != null) {
            return;
        }
        application = app;
        initGlobalGatt(application);
        BluetoothLeApp.init(application);
        deviceScanner = new DeviceScannerWrapper(BluetoothLeApp.getDeviceScanner());
        WristbandDevice wristbandDevice = new WristbandDevice(application);
        deviceConnector = wristbandDevice;
        devicePerformer = wristbandDevice;
    }

    public static boolean isDebugEnable() {
        return debugEnabled;
    }

    public static boolean isDeviceStatusEnable() {
        return deviceStatusEnabled;
    }

    public static void setDebugEnable(boolean debugEnable) {
        debugEnabled = debugEnable;
        // Also forwards the flag to the BLE library.
        BluetoothLeApp.setDebugEnable(debugEnable);
    }

    public static void setDeviceStatusEnable(boolean enable) {
        deviceStatusEnabled = enable;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String name = findProcessName(this, Process.myPid());
        if (name == null || !name.equals(getPackageName())) {
            return;
        }
        init(this);
    }
}
