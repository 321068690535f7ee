/*
 * Checks how WeatherEngine turns a forecast answer into its lists, using a listener that only
 * counts calls. The default locale and time zone are pinned to US and GMT+3 before each test and
 * restored after it, so times shift by a known three hours and numbers print with a dot.
 */
package solbevik.goodweather;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

public class WeatherEngineTest {

    private final Locale locale = Locale.getDefault();
    private final TimeZone zone = TimeZone.getDefault();
    private int answers;
    /**
     * Each call of the engine's listener adds one.
     */
    private final WeatherEngine engine = new WeatherEngine(() -> answers++);

    @Before
    public void setUp() {
        Locale.setDefault(Locale.US);
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+3"));
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        TimeZone.setDefault(zone);
    }

    /**
     * Builds one list entry in the server's shape: a temperature in kelvin, one weather object
     * holding a condition and an icon, and a time stamp with the given clock time.
     */
    static String slot(String temp, String main, String icon, String time) {
        return "{\"main\":{\"temp\":" + temp + "},\"weather\":[{\"main\":\"" + main + "\",\"icon\":\"" + icon
                + "\"}],\"dt_txt\":\"2026-12-17 " + time + "\"}";
    }

    @Test
    public void readsCityIconAndSlotsInTheDevicesZone() {
        engine.onRequestDone("{\"city\":{\"name\":\"Oslo\"},\"list\":[" + slot("280", "Snow", "13n", "21:00:00") + ","
                + slot("293.65", "Clear", "01d", "12:00:00") + "," + slot("260.65", "Mist", "50d", "09:00:00") + "]}");

        assertEquals(1, answers);
        assertEquals("Oslo", engine.getCity());
        assertEquals("13n", engine.getIconId());
        // Times are read as UTC and shown in GMT+3, so 21:00 becomes 00:00, 12:00 becomes 15:00
        // and 09:00 becomes 12:00. The icon is the first slot's.
        assertEquals(Arrays.asList("00:00", "15:00", "12:00"), engine.getTimes());
        // Kelvin minus 273.15, to one decimal: 280 gives 6.85, shown as 6.9; 293.65 gives 20.5;
        // 260.65 gives -12.5.
        assertEquals(Arrays.asList(6.9f, 20.5f, -12.5f), engine.getTemperatures());
        assertEquals(Arrays.asList("Snow", "Clear", "Mist"), engine.getWeatherConditions());
        String spaces = "                    ";
        // Padding is 4 spaces after 6.9°C, 2 after 20.5°C and none after -12.5°C, then 20 more in
        // each case.
        assertEquals(Arrays.asList("6.9°C    " + spaces, "20.5°C  " + spaces, "-12.5°C" + spaces), engine.getTemperatureStrings());
    }

    @Test
    public void failedOrShapelessAnswersReachNoOne() {
        // A failed request (null) and an error answer with no city or list both leave the listener
        // uncalled.
        engine.onRequestDone(null);
        engine.onRequestDone("{\"cod\":\"400\",\"message\":\"wrong latitude\"}");
        assertEquals(0, answers);
    }
}
