package com.briririo.blesdk.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briririo.blesdk.business.bean.CommonSetBean;
import com.briririo.blesdk.business.bean.MeasureResp;
import com.briririo.blesdk.business.bean.RequestData;
import com.briririo.blesdk.business.bean.TherConnectBean;
import com.briririo.blesdk.business.bean.TherHistoryBean;
import com.briririo.blesdk.business.bean.TherRealTimeBean;
import com.briririo.blesdk.business.interf.IParseBack;
import com.briririo.blesdk.business.interf.TherHandle;
import com.briririo.blesdk.common.ApiConfig;
import com.dallavan.hcn.pub.stub.BriririoAuthorizationServerStandIn;

import cn.lorrovel.bluetoothle.connector.LorrovelFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BleParseFactoryTest {

    /**
     * Each callback appends two entries, so the n-th callback's code sits at index 2n and its
     * payload at 2n+1. A copy-on-write list lets the waiting loop read while callbacks add.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();
    private final IParseBack parseBack = new IParseBack() {
        @Override
        public void parseResp(int code, Object o) {
            results.add(code);
            results.add(o);
        }
    };
    private BriririoAuthorizationServerStandIn server;

    @Before
    public void setUp() throws Exception {
        BleParseFactory.clearCache();
        server = new BriririoAuthorizationServerStandIn().client("1", "0");
        ApiConfig.serverUrl = server.address();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** start byte, command, payload length, payload, sum of command, length and payload. */
    private static String frame(int start, int cmd, int... payload) {
        StringBuilder sb = new StringBuilder(String.format(Locale.US, "%02x%02x%02x", start, cmd, payload.length));
        int sum = cmd + payload.length;
        for (int b : payload) {
            sb.append(String.format(Locale.US, "%02x", b));
            sum += b;
        }
        return sb.append(String.format(Locale.US, "%02x", sum & 0xff)).toString();
    }

    private void scale(String token, String secret) {
        RequestData user = new RequestData();
        user.setUserid("170");
        user.setHeight("170");
        user.setAge("30");
        user.setGender("1");
        user.setMac("C0:00:00:00:12:01");
        BleParseFactory.getHandle().init(token, secret).initData(RuntimeEnvironment.getApplication(), user)
                .initIParseBack(parseBack);
    }

    @Test
    public void scaleConnectsWeighsAndGetsItsBodyFatFromTheServer() throws Exception {
        scale("1", "0");
        assertEquals(frame(0xa5, 0x85, 1, 1), BleParseFactory.getHandle().parseFatAndUnit("1", "1"));

        BleParseFactory.getHandle().parseFromBle(frame(0xa5, 0x05, 0))
                .parseFromBle(frame(0xa5, 0x01, 1, 1))
                .parseFromBle(frame(0xa5, 0x02, 0x10, 0x05, 1))
                .parseFromBle(frame(0xa5, 0x03, 0x14, 0x05, 1))
                .parseFromBle(frame(0xa5, 0x04, 0x8A, 0x02, 0xF4, 0x01));
        // Twelve entries are six callbacks. The last one waits on the server, so the looper is
        // pumped instead of asserting at once.
        LorrovelFixture.pumpUntil(() -> results.size() == 12);

        assertEquals(20003, results.get(0));
        assertEquals("00", results.get(1));
        assertEquals(20001, results.get(2));
        assertTrue(((String) results.get(3)).startsWith("a58104"));
        assertEquals(20002, results.get(4));
        assertEquals(frame(0xa5, 0x82), results.get(5));
        assertEquals(30001, results.get(6));
        assertEquals(130.0f, results.get(7));
        assertEquals(20002, results.get(8));
        assertEquals(frame(0xa5, 0x84), results.get(9));
        assertEquals(30002, results.get(10));
        MeasureResp resp = (MeasureResp) results.get(11);
        assertEquals("65.0", resp.getWeight());
        // 65 kg at the 170 cm height set in scale(): 65 / 1.7² ≈ 22.49, shown as 22.5.
        assertEquals("22.5", resp.getBmi());
        assertFalse(resp.getBodyFat().isEmpty());
        assertFalse(resp.getBoneMuscle().isEmpty());
    }

    @Test
    public void aBrokenFrameIsACheckErrorAndAWrongSecretAnHttpError() throws Exception {
        scale("1", "secret-of-another-client");
        // Swaps the last two hex digits, the checksum byte, for 00. The right checksum is
        // 3+3+0x14+5+1 = 0x20.
        String broken = frame(0xa5, 0x03, 0x14, 0x05, 1).replaceAll("..$", "00");
        BleParseFactory.getHandle().parseFromBle(broken).parseFromBle(frame(0xa5, 0x04, 0x8A, 0x02, 0xF4, 0x01));
        LorrovelFixture.pumpUntil(() -> results.size() == 6);

        // The frame with the bad checksum is reported back raw as 10001, and the frame after it is
        // still parsed.
        assertEquals(10001, results.get(0));
        assertEquals(broken, results.get(1));
        assertEquals(20002, results.get(2));
        assertEquals(10002, results.get(4));
        assertEquals("unauthorized", results.get(5));
    }

    @Test
    public void thermometerReportsItsInfoTemperaturesHistoryAndSettings() {
        TherHandle ther = BleParseFactory.getTherHandle().initIParseBack(parseBack);
        // Two 6-byte records follow the count 2. Per the asserts, 0x0E46 = 3654 reads as 36.54 and
        // 0x10 = 16 reads as 16000 ms.
        String history = frame(0xaa, 0x03, 2, 0x46, 0x0E, 0x10, 0, 0, 0, 0x50, 0x0E, 0x20, 0, 0, 0);
        assertTrue(ther.isHistroyCmd(history));
        assertFalse(ther.isHistroyCmd(frame(0xaa, 0x02, 0x47, 0x0E, 0, 0, 0, 0)));

        ther.parseFromBle(frame(0xaa, 0x01, 15, 2, 0x12, 0x34, 0x56, 0x78, 3, 0))
                .parseFromBle(frame(0xaa, 0x02, 0x47, 0x0E, 0x3C, 0, 0, 0))
                .parseFromBle(history)
                .parseFromBle(frame(0xaa, 0x04, 0x91, 0))
                .parseFromBle(frame(0xaa, 0x02, 0x47, 0x0E, 0, 0, 0, 0).replaceAll("..$", "00"));

        // No pumping here: every thermometer callback has arrived by the time parseFromBle
        // returns.
        assertEquals(10, results.size());
        assertEquals(20001, results.get(0));
        TherConnectBean connect = (TherConnectBean) results.get(1);
        assertEquals("12345678", connect.getdId());
        assertEquals("0", connect.getdStatus());
        assertEquals(frame(0xaa, 0x81), connect.getParse());
        assertEquals(21002, results.get(2));
        TherRealTimeBean realTime = (TherRealTimeBean) results.get(3);
        // Little-endian 0x0E47 = 3655 hundredths; the time byte 0x3C = 60 becomes 60000 ms.
        assertEquals(36.55f, realTime.getTempObj().getTemp(), 0.001f);
        assertEquals(60000L, realTime.getTempObj().getTime());
        assertEquals(21003, results.get(4));
        TherHistoryBean his = (TherHistoryBean) results.get(5);
        assertEquals("[TempBean{temp=36.54, time=16000}, TempBean{temp=36.64, time=32000}]", his.getTempList().toString());
        assertEquals(ther.parseHisRate(0), his.getParse());
        assertEquals(21004, results.get(6));
        assertTrue(((CommonSetBean) results.get(7)).isOk());
        assertEquals(10001, results.get(8));

        assertEquals(frame(0xaa, 0x91, 0), ther.parseAlert("0"));
        // "1" turns on the alert byte 0xff, and "0" turns it off with 0.
        assertEquals(frame(0xaa, 0x91, 0xff), ther.parseAlert("1"));
        assertTrue(ther.parseTimeSync().startsWith("aa9004"));
    }
}
