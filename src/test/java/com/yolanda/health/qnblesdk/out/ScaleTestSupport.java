package com.yolanda.health.qnblesdk.out;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Fixtures for the scale parts (com.dravanex/com.yolanda and com.zalsarel): Bluetooth on, the services the
 * SDKs start run as Android would run them, and the SDK singletons of an earlier test dropped.
 */
public class ScaleTestSupport {

    /**
     * One controller per service class, since Android runs at most one instance of each service.
     */
    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

    /** Bluetooth LE on, location on and granted; singletons of earlier tests dropped. */
    public static Application setUp(String... singletons) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Controllers of an earlier test belong to an Application that is gone.
        services.clear();
        // Its static instance would still hold receivers registered in earlier tests.
        clear("android.support.v4.content.LocalBroadcastManager", "mInstance");
        // Arguments come in pairs of class name and static field; an odd last one is ignored.
        for (int i = 0; i + 1 < singletons.length; i += 2) {
            clear(singletons[i], singletons[i + 1]);
        }
        return app;
    }

    private static void clear(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        // Only static fields: set with a null target on an instance field throws.
        f.set(null, null);
    }

    /** The scales' earlier adverts are gone: scans started from now on only see adverts sent from now on. */
    public static void forgetAdverts() throws Exception {
        Object scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        Field results = scanner.getClass().getDeclaredField("scanResults");
        // The shadow scanner keeps adverts in this private set; clearing it hides them from later
        // scans.
        results.setAccessible(true);
        ((java.util.Set<?>) results.get(scanner)).clear();
    }

    /** Runs the main looper for the given time, then the services the app started or stopped meanwhile. */
    public static void idle(long millis) {
        // Before: services asked for during setup. After: those asked for while the looper ran.
        runServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        runServices();
    }

    /** Starts, stops and destroys the services the app asked for, as Android would, until none is pending. */
    public static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        boolean busy = true;
        // Repeats until one pass finds nothing, since starting or stopping one service can start
        // or stop another.
        while (busy) {
            busy = false;
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                busy = true;
                start(intent);
            }
            while ((intent = shadowOf(app).getNextStoppedService()) != null) {
                busy = true;
                destroy(intent.getComponent().getClassName());
            }
            // Copied first: destroy removes from the map, which would break a live iteration.
            for (ServiceController<? extends Service> controller : services.values().toArray(new ServiceController[0])) {
                // A service that called stopSelf is destroyed as Android would.
                if (shadowOf(controller.get()).isStoppedBySelf()) {
                    busy = true;
                    destroy(controller.get().getClass().getName());
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void start(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> controller = services.get(type);
            // Created only once; later start intents reach the running instance through
            // startCommand alone.
            if (controller == null) {
                controller = Robolectric.buildService(type, intent).create();
                services.put(type, controller);
            }
            controller.withIntent(intent).startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void destroy(String className) {
        for (Map.Entry<Class<?>, ServiceController<? extends Service>> entry : services.entrySet()) {
            if (entry.getKey().getName().equals(className)) {
                // Returns right after removing, since going on iterating the entry set would
                // throw; a class never started is ignored.
                services.remove(entry.getKey()).destroy();
                return;
            }
        }
    }
}
