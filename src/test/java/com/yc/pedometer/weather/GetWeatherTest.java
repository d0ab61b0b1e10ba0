package com.yc.pedometer.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import com.dallavan.hcn.pub.stub.WeatherServerStandIn;
import com.yc.pedometer.utils.GlobalVariable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The wristband's weather fetch against the weather server stand-in (HTTPS on loopback). */
@RunWith(RobolectricTestRunner.class)
public class GetWeatherTest {

    private WeatherServerStandIn server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Each city gets a code, a text, the current temperature, AQI and PM2.5, then one array
        // per forecast day holding code, text, maximum and minimum. The first day gives today's
        // range and the second day gives tomorrow's values.
        server = new WeatherServerStandIn()
                .city("Wuhan", "101", "多云", 18, 45, 20, new String[]{"101", "多云", "22", "12"},
                        new String[]{"305", "小雨", "19", "11"})
                .city("New York", "100", "Sunny", 9, null, null, new String[]{"100", "Sunny", "12", "3"});
        System.setProperty(GetWeather.SERVER_PROPERTY, server.address());
        System.setProperty("javax.net.ssl.trustStore", server.trustStore());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(GetWeather.SERVER_PROPERTY);
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
    }

    private SharedPreferences settings() {
        return context.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);
    }

    @Test
    public void fetchesTheWeatherAndSavesTodayAndTomorrow() throws Exception {
        GetWeather fetch = new GetWeather("Wuhan", context);
        fetch.start();
        // join waits at most 10 s; if the fetch is still running by then, the assertions read
        // whatever has been saved so far.
        fetch.join(10000);

        SharedPreferences sp = settings();
        assertEquals("101", sp.getString("todayWeather", null));
        assertEquals("18", sp.getString("todayCurrentTmp", null));
        assertEquals("22", sp.getString("todayTmpMax", null));
        assertEquals("12", sp.getString("todayTmpMin", null));
        assertEquals("45", sp.getString("todayAqi", null));
        assertEquals("20", sp.getString("todayPM25", null));
        assertEquals("305", sp.getString("tommorrowWeather", null));
        assertEquals("19", sp.getString("tommorrowTmpMax", null));
        assertEquals("11", sp.getString("tommorrowTmpMin", null));
    }

    @Test
    public void cityWithSpaceAndNoAirQualitySavesZeros() throws Exception {
        GetWeather fetch = new GetWeather("New York", context);
        fetch.start();
        fetch.join(10000);

        SharedPreferences sp = settings();
        assertEquals("100", sp.getString("todayWeather", null));
        // New York has no AQI or PM2.5, and these are saved as "0". It has only one forecast day,
        // so no tommorrowWeather key is written.
        assertEquals("0", sp.getString("todayAqi", null));
        assertEquals("0", sp.getString("todayPM25", null));
        assertFalse(sp.contains("tommorrowWeather"));
    }

    @Test
    public void unknownCityLeavesTheSettingsAlone() throws Exception {
        GetWeather fetch = new GetWeather("Atlantis", context);
        fetch.start();
        fetch.join(10000);

        assertFalse(settings().contains("todayWeather"));
    }
}
