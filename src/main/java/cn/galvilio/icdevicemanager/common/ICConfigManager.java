package cn.galvilio.icdevicemanager.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK-wide settings from ICDeviceManagerConfig: the context, the services that mark a scale in
 * scan results, and whether a missing impedance is filled in.
 */
public class ICConfigManager {

    private static ICConfigManager sharedInstance = null;
    private static final Integer lock = 1;

    public boolean is_fill_adc;
    private Context context;
    /**
     * Empty, not null, until setServices is called.
     */
    private List<String> services = new ArrayList<>();

    public static ICConfigManager shared() {
        // Creation is serialized so that concurrent first calls make a single instance.
        synchronized (lock) {
            if (sharedInstance == null) {
                sharedInstance = new ICConfigManager();
            }
        }
        return sharedInstance;
    }

    /** Keeps the application context, so that receivers and caches outlive the caller's activity. */
    public void setContext(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public void setServices(List<String> services) {
        // The caller's list is kept, not copied, so a null list or later changes to it show
        // through getServices.
        this.services = services;
    }

    public List<String> getServices() {
        return services;
    }
}
