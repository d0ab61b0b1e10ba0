/*
 * Keeps a static registry that maps each device type to its configuration, and lazily builds the
 * discovery channel and the worker for that type. Configurations enter through
 * registerMeasureDevice, which fills two maps: one from device type to config, and one from the
 * config's number back to the type. getWorker first gets the cached or newly created searcher
 * through getDiscovery. It then reuses the config's worker or builds workerClass by reflection,
 * passing the shared Handler and either that searcher or the shared Context. The close methods
 * only drop the cached references.
 */
package com.sellarel.mcloud.background.abHelper;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sellarel.mcloud.background.DeviceConfig;
import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.audio.HeadsetAudioController;
import com.sellarel.mcloud.background.ble.BluetoothBleHelper;
import com.sellarel.mcloud.background.bloodoxygen.BOWorker;
import com.sellarel.mcloud.background.bloodoxygenall.BOAllWorker;
import com.sellarel.mcloud.background.bloodoxygentwo.BOTWOWorker;
import com.sellarel.mcloud.background.bloodpressure.BPWorker;
import com.sellarel.mcloud.background.bloodpressureall.BPALLWorker;
import com.sellarel.mcloud.background.bloodpressurearm.BPAWorker;
import com.sellarel.mcloud.background.bloodpressuretwo.BPTWorker;
import com.sellarel.mcloud.background.bloodsugar.BloodSugarCommunicater;
import com.sellarel.mcloud.background.bodyfat.BFWorker;
import com.sellarel.mcloud.background.bt.Bluetooth2Helper;
import com.sellarel.mcloud.background.eartemperature.AudioWorker;
import com.sellarel.mcloud.background.ecg.EcgWorker;
import com.sellarel.mcloud.background.ecg2.EcgWorker2;
import com.sellarel.mcloud.background.electricscale.ECWorker;
import com.sellarel.mcloud.background.fetalheart.HrmeasureAudioThread;
import com.sellarel.mcloud.background.idcard.IDCardOperation;
import com.sellarel.mcloud.background.oxygenring.ORWorker;
import com.sellarel.mcloud.background.temperature.TWorker;
import com.sellarel.mcloud.background.urine.UrineWorker;
import com.sellarel.mcloud.background.welfarecard.WelfareWorker;
import com.sellarel.mcloud.background.welfarecardD.WelfareWorkerD;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class BFactory {

    /**
     * Set by setCallback and passed to audio workers; it stays null until then.
     */
    private static Context context;
    /**
     * Given to every searcher and worker created here, so all their messages reach one receiver.
     */
    private static Handler handler;
    /**
     * When false, getParentType does no parent search and returns the number it was given.
     */
    private static boolean bleSupported = true;
    /**
     * Raw map from main device id to its selected child id, with Integer keys and values through
     * autoboxing.
     */
    private static HashMap childMap = new HashMap<>();
    /**
     * This flag and the next are only stored and read back here; nothing in this class branches on
     * them.
     */
    private static boolean secondSearch;
    private static boolean lastSearchByBle = true;
    // deviceType, config
    private static HashMap<DeviceType, DeviceConfig> workerMap;
    // deviceNum, deviceType
    private static HashMap<Integer, DeviceType> deviceEnumMap;

    public enum ChannelType {
        BT_2, BLE, AUDIO
    }

    static {
        workerMap = new HashMap<DeviceType, DeviceConfig>();
        deviceEnumMap = new HashMap<Integer, DeviceType>();

        // Calling a static method on each worker class forces that class to load and initialize
        // the first time BFactory itself is used, before any lookup here runs.
        BPWorker.loadclass();
        BFWorker.loadclass();
        ECWorker.loadclass();
        BOWorker.loadclass();
        BOTWOWorker.loadclass();
        BOAllWorker.loadclass();
        BPTWorker.loadclass();
        BPAWorker.loadclass();
        BPALLWorker.loadclass();
        EcgWorker.loadclass();
        EcgWorker2.loadclass();
        ORWorker.loadclass();
        TWorker.loadclass();
        UrineWorker.loadclass();
        WelfareWorker.loadclass();
        WelfareWorkerD.loadclass();
        BloodSugarCommunicater.loadclass();
        AudioWorker.loadclass();
        HrmeasureAudioThread.loadclass();
        IDCardOperation.loadclass();
    }

    public static boolean IsLastSearchByBLE() {
        return BFactory.lastSearchByBle;
    }

    public static boolean IsSecondSearch() {
        return BFactory.secondSearch;
    }

    public static void setIsSecondSearch(boolean secondSearch) {
        BFactory.secondSearch = secondSearch;
    }

    public static void setLastSearchType(boolean searchByBle) {
        BFactory.lastSearchByBle = searchByBle;
    }

    /**
     * Each call builds a new searcher for the config's channel type; caching happens in
     * getDiscovery, not here.
     */
    private static DeviceSearcher createChannel(DeviceType deviceType, Handler handler) {

        DeviceSearcher discovery = null;

        ChannelType t = getChannelType(deviceType);
        switch (t) {
            case BT_2:
                discovery = new Bluetooth2Helper(handler);
                break;

            case BLE:
                discovery = new BluetoothBleHelper(handler);
                break;

            case AUDIO:
                discovery = new HeadsetAudioController(handler);
                break;

            default:
                break;
        }
        return discovery;
    }

    /**
     * Only forgets the cached searcher so the next getDiscovery builds a new one; this method does
     * not call the old searcher's uninit.
     */
    public static void closeDiscovery(DeviceType deviceType) {

        DeviceConfig config = workerMap.get(deviceType);
        if (null == config) {
            return;
        }

        config.discovery = null;
    }

    /**
     * Only drops the cached worker, so the next getWorker builds a fresh instance by reflection.
     */
    public static void closeWorker(DeviceType deviceType) {

        DeviceConfig config = workerMap.get(deviceType);
        if (null == config) {
            return;
        }

        config.worker = null;
    }

    public static RelayClient fetchWorker(DeviceType deviceType) {

        DeviceConfig config = workerMap.get(deviceType);
        if (null == config) {
            return null;
        }

        return config.worker;
    }

    public static ChannelType getChannelType(DeviceType deviceType) {
        DeviceConfig config = workerMap.get(deviceType);
        if (null == config) {
            return null;
        }

        return config.channelType;
    }

    /**
     * The first lookup stores 0 as the default, so getChild(5) returns 0, and after setChild(5, 7)
     * it returns 7.
     */
    public static int getChild(int mainDeviceId) {

        if (childMap.get(mainDeviceId) == null) {
            childMap.put(mainDeviceId, 0);
        }

        return (Integer) childMap.get(mainDeviceId);
    }

    /**
     * Returns the child type whose label matches the advertised name. It returns -1 when the
     * device type is unregistered, the name is null or no label fits.
     */
    public static int getChildType(DeviceType deviceType, String name) {

        DeviceConfig config = workerMap.get(deviceType);
        if (null == config) {
            return -1;
        }

        if (null == name) {
            return -1;
        }

        int type = -1;
        String label = null;
        // Every child type is checked, so when several match, the last one in childTypes wins. For
        // example, label "mCloud-E-" (type 6) matches "mCloud-E-0012" by prefix, while "mCloud-P"
        // (type 1) matches only the exact name, so "mCloud-P4" is left to type 11.
        for (int item : config.childTypes) {
            label = getDevName(item);

            // A label ending with "-" is a name prefix, otherwise the whole name must match
            if (label != null && (label.endsWith("-") ? name.startsWith(label) : name.equals(label))) {
                type = item;
            }
        }

        // The logged label comes from the last loop iteration, which need not be the label that
        // matched.
        Log.v("BFactory", "name=" + name + ", label=" + label + ", id=" + type);
        return type;
    }

    /**
     * Maps a child type number to its advertised name, or to a name prefix when the label ends in
     * "-". Unknown numbers give null, which getChildType skips. Types 13 and 22 share one label,
     * as do 101 and 104.
     */
    public static String getDevName(int type) {
        switch (type) {
            case 1:
                return "mCloud-P";
            case 2:
                return "mCloud-O";
            case 6:
                return "mCloud-E-";
            case 7:
                return "EMP-Ui";
            case 8:
                return "mCloud-T";
            case 9:
                return "mCloud-W";
            case 11:
                return "mCloud-P4";
            case 12:
                return "mCloud-P41";
            case 13:
            case 22:
                return "I can't be search";
            case 14:
                return "mCloud-W1";
            case 21:
                return "mCloud-O4";
            case 100:
                return "CVR-100B";
            case 101:
            case 104:
                return "Sellarel";
            case 200:
                return "mCloud-B";
            case 206:
                return "mCloud-E1-";
            default:
                return null;
        }
    }

    /**
     * Returns null for a number that no registered config uses.
     */
    public static DeviceType getDeviceEnum(int deviceType) {
        return deviceEnumMap.get(deviceType);
    }

    /**
     * Returns the config's childType, the same key registerMeasureDevice uses in deviceEnumMap, or
     * 0 when the type is unregistered.
     */
    public static int getDeviceNum(DeviceType deviceType) {
        DeviceConfig config = workerMap.get(deviceType);
        if (null == config) {
            return 0;
        }

        return config.childType;
    }

    /**
     * Creates the searcher on first request and caches it on the config. It uses the handler that
     * setCallback stored before that moment.
     */
    public static DeviceSearcher getDiscovery(DeviceType deviceType) {
        DeviceConfig config = workerMap.get(deviceType);
        if (null == config) {
            return null;
        }

        if (config.discovery != null) {
            return config.discovery;
        } else {
            config.discovery = createChannel(deviceType, handler);
        }

        return config.discovery;
    }

    /**
     * Only configs listing more than one child type are searched. The first one found, in HashMap
     * iteration order, that contains deviceNum supplies its own number. Otherwise deviceNum comes
     * back unchanged.
     */
    public static int getParentType(int deviceNum) {

        for (Map.Entry<DeviceType, DeviceConfig> ite : workerMap.entrySet()) {
            // The check sits inside the loop but leaves on the first pass, so with BLE marked
            // unsupported no config is examined.
            if (!isBleSipport()) {
                break;
            }
            DeviceConfig config = ite.getValue();
            if (config.childTypes != null && config.childTypes.length > 1) {
                for (int i = 0; i < config.childTypes.length; i++) {
                    if (config.childTypes[i] == deviceNum) {
                        return getDeviceNum(config.deviceType);
                    }
                }
            }
        }
        return deviceNum;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static RelayClient getWorker(DeviceType deviceType) {

        // Runs before the cache check, so a searcher always exists for the Bluetooth constructors
        // below, even when a worker is already cached.
        DeviceSearcher discovery = getDiscovery(deviceType);
        RelayClient worker = fetchWorker(deviceType);
        if (worker != null) {
            return worker;
        }
        DeviceConfig config = workerMap.get(deviceType);
        if (null == config) {
            return null;
        }

        try {
            ChannelType t = getChannelType(deviceType);
            switch (t) {
                case BT_2:
                case BLE:
                    // Bluetooth workers need a constructor taking (Handler, DeviceConnection);
                    // the discovery must be a DeviceConnection or the cast throws.
                    worker = (RelayClient) config.workerClass.getConstructor(Handler.class, DeviceConnection.class)
                            .newInstance(handler, (DeviceConnection) discovery);
                    config.worker = worker;
                    break;

                case AUDIO:
                    // Audio workers get the stored Context instead of the searcher.
                    worker = (RelayClient) config.workerClass.getConstructor(Context.class, Handler.class)
                            .newInstance(context, handler);
                    config.worker = worker;
                    break;

                default:
                    break;
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // config.worker is assigned only after newInstance succeeds, so a reflection failure,
        // which is only printed, leaves it null and null is returned.
        return config.worker;
    }


    /**
     * Unregistered types count as auto-open.
     */
    public static boolean isAutoOpen(DeviceType deviceType) {
        DeviceConfig config = workerMap.get(deviceType);
        if (null == config) {
            return true;
        }
        return config.autoOpen;
    }

    public static boolean isBleSipport() {
        return bleSupported;
    }

    /**
     * For an unknown parent number getDeviceEnum gives null, and workerMap.get(null) also gives
     * null, so the result is false.
     */
    public static boolean isChild(int parentType, int childType) {
        DeviceConfig config = workerMap.get(getDeviceEnum(parentType));
        if (null == config) {
            return false;
        }

        for (int i = 0; i < config.childTypes.length; i++) {
            if (config.childTypes[i] == childType) {
                return true;
            }
        }
        return false;
    }

    /**
     * config.childType serves as the device number. Registering the same deviceType again replaces
     * its config, while any old number stays in deviceEnumMap.
     */
    public static void registerMeasureDevice(DeviceConfig config) {
        deviceEnumMap.put(config.childType, config.deviceType);
        workerMap.put(config.deviceType, config);
    }

    public static void setBleSipport(boolean bleSipport) {
        BFactory.bleSupported = bleSipport;
    }

    /**
     * Searchers and workers already cached keep the handler and context they were built with; this
     * call does not update them.
     */
    public static void setCallback(Context context, Handler handler) {
        BFactory.context = context;
        BFactory.handler = handler;
    }

    /**
     * Overwrites any child previously stored for this main id.
     */
    public static void setChild(int mainDeviceId, int childDeviceId) {
        childMap.put(mainDeviceId, childDeviceId);
    }

}
