/*
 * Starts CoapService under Robolectric and talks to it with a Californium CoapClient over loopback
 * on port 5683. Connecting a patch by MAC reports success and serves a resource whose path is that
 * MAC without colons. POST and GET on it answer OK, and after disConnect the same path gives
 * NOT_FOUND.
 */
package com.torvolio.temp.connector.coap;

import static org.junit.Assert.assertEquals;

import com.torvolio.temp.connector.interfaces.ConnectStatusListener;
import com.torvolio.temp.connector.interfaces.DataListener;

import org.eclipse.californium.core.CoapClient;
import org.eclipse.californium.core.CoapResponse;
import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.MediaTypeRegistry;
import org.eclipse.californium.core.network.config.NetworkConfig;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/** The phone's CoAP server for thermometer patches on the gateway path: one resource per connected patch. */
@RunWith(RobolectricTestRunner.class)
public class CoapServiceTest {

    private static final String MAC = "A4:C1:38:00:00:01";

    private final List<String> events = new ArrayList<>();
    private ServiceController<CoapService> controller;

    @Before
    public void setUp() {
        // Californium's defaults, without writing its properties file into the working directory
        NetworkConfig.setStandard(NetworkConfig.createStandardWithoutFile());
        // create, then startCommand, run the service's start-up; destroy in tearDown ends it after
        // each test.
        controller = Robolectric.buildService(CoapService.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void servesAConnectedPatchOnLoopbackUntilItIsDisconnected() throws Exception {
        CoapService service = controller.get();
        service.connect(MAC, new ConnectStatusListener() {
            @Override
            public void onConnectSuccess() {
                events.add("connected");
            }
        }, new DataListener());
        // Success has been reported by the time connect returns.
        assertEquals("[connected]", events.toString());

        // Path A4C138000001 is the MAC with its colons removed.
        CoapClient client = new CoapClient("coap://127.0.0.1:5683/A4C138000001");
        // Bounds each request at 3 s, so an unanswered request ends instead of hanging the test.
        client.setTimeout(3000L);
        CoapResponse posted = client.post("{\"temp\":36.8}", MediaTypeRegistry.APPLICATION_JSON);
        assertEquals(CoAP.ResponseCode.CONTENT, posted.getCode());
        assertEquals("OK", posted.getResponseText());
        assertEquals("OK", client.get().getResponseText());

        service.disConnect(MAC);
        // After disConnect the resource is gone, and the same path is unknown to the server.
        assertEquals(CoAP.ResponseCode.NOT_FOUND, client.get().getCode());
        client.shutdown();
    }
}
