package com.galtenex.oem.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.dallavan.hcn.pub.stub.WifiDeviceStandIn;
import com.galtenex.oem.listener.GalteNexDeviceConnectingStatusListener;
import com.galtenex.sdk.udp.UdpClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Wi-Fi device provisioning: join the device's network, send the discovery datagram, get the device id back. */
@RunWith(RobolectricTestRunner.class)
public class GalteNexDeviceConnectionTaskTest {

    /**
     * Thread-safe, because the listener may be called off the test thread while the test polls its
     * size.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final Context context = RuntimeEnvironment.getApplication();
    private WifiDeviceStandIn device;
    private GalteNexDeviceConnectionTask task;

    private final GalteNexDeviceConnectingStatusListener listener = new GalteNexDeviceConnectingStatusListener() {
        public void onFailure() {
            events.add("failure");
        }

        public void onReceiveSuccess(String deviceId) {
            events.add(deviceId);
        }
    };

    /** The device's answer: [0xAA][version][id length][id bytes]. */
    private void provision(byte[] id) throws Exception {
        // For a 6-byte id the reply is 9 bytes: 0xAA, 1, 6, then the id.
        byte[] reply = new byte[3 + id.length];
        reply[0] = (byte) 0xAA;
        reply[1] = 1;
        reply[2] = (byte) id.length;
        System.arraycopy(id, 0, reply, 3, id.length);
        device = new WifiDeviceStandIn(reply);
        System.setProperty(UdpClient.ADDRESS_PROPERTY, device.address());
        task = new GalteNexDeviceConnectionTask();
        task.init();
        task.setConnectingStatusListener(listener);
        task.initWifiInfo("HomeWifi", "", "secret88", context);
        task.executeConnection();
        // until every datagram the device received has had its answer handled
        long end = System.currentTimeMillis() + 20000;
        // Waits until at least one datagram has arrived and there is one event per datagram, or
        // until 20 s pass; a timeout does not fail here, the later assertions do.
        while ((device.received() == 0 || events.size() < device.received()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    @After
    public void tearDown() {
        UdpClient.getInstance().stop();
        device.stop();
        System.clearProperty(UdpClient.ADDRESS_PROPERTY);
    }

    @Test
    public void joinsTheWifiAndGetsTheDeviceId() throws Exception {
        provision(new byte[]{0x5C, (byte) 0xCF, 0x7F, 0x01, 0x02, 0x0A});

        // The id bytes come back as lowercase hex with no separators, so 5C CF 7F 01 02 0A gives
        // 5ccf7f01020a.
        assertEquals("[5ccf7f01020a]", events.toString());
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> networks = wifi.getConfiguredNetworks();
        // Android keeps a plain-text SSID and key wrapped in double quotes.
        assertEquals("\"HomeWifi\"", networks.get(0).SSID);
        assertEquals("\"secret88\"", networks.get(0).preSharedKey);
        // the phone switches to it
        assertEquals(networks.get(0).networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
    }

    @Test
    public void interruptStopsTheClientWhileThePhoneIsOnWifi() throws Exception {
        provision(new byte[]{0x5C, (byte) 0xCF, 0x7F, 0x01, 0x02, 0x0A});
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the phone look connected over Wi-Fi before the interrupt.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        task.interrupt();
        // a further request finds the client stopped
        task.setConnectingStatusListener(listener);
        long end = System.currentTimeMillis() + 20000;
        while (events.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }

        // The failure comes after the first id, and no second id arrives.
        assertEquals("[5ccf7f01020a, failure]", events.toString());
    }

    @Test
    public void longIdsKeepEightBytes() throws Exception {
        provision(new byte[]{1, 2, 3, 4, 5, 6, 7, 8});

        // Eight id bytes give sixteen hex characters.
        assertEquals("[0102030405060708]", events.toString());
    }
}
