package com.sellarel.mcloud.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.dallavan.hcn.pub.stub.AudioJackDeviceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The meters on the headset jack, through the measuring service: ear thermometer, blood sugar, fetal heart. */
@RunWith(RobolectricTestRunner.class)
public class AudioJackJobsTest {

    private MeasureServiceClient client;
    private final AudioJackDeviceStandIn meter = new AudioJackDeviceStandIn();

    @Before
    public void setUp() {
        client = new MeasureServiceClient();
    }

    @After
    public void tearDown() {
        meter.unplug();
    }

    @Test
    public void earThermometerReportsItsIdThenTheTemperature() {
        meter.answer(3, 0x01, 0x04, 15, 6, 1, 2, 1, 4)    // device id
                .answer(3, 0x02, 0x03, 36, 50);           // 36.50 ℃
        meter.plugIn();

        client.open(3);
        Message connected = client.await(100, 1012, 20000);
        assertEquals("测温设备就绪;2015年6月1日2批260", MeasureServiceClient.result(connected).get("detail"));

        client.command(3, 2);
        Map<String, Object> result = MeasureServiceClient.result(client.await(200, 2, 20000));
        assertEquals("36.5", result.get("detail"));
        client.send(3, 3, 0, null);
        client.await(100, 1014, 5000);
    }
}
