/*
 * Drives the map activity under Robolectric against a local forecast server, with the device
 * geocoder replaced by a queue of canned answers. Each test starts the activity and idles the main
 * looper until the map arrives. It then taps the map and waits for every HTTPGetThread to finish
 * and for its posted results to run, before checking views, markers, the chart and ad counts. The
 * server lives for the whole class. The geocoder queues are static and shared by all tests, so
 * they are emptied after each test.
 */
package solbevik.goodweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import weatherservice.ForecastServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapsActivityTest.ShadowCountryGeocoder.class)
public class MapsActivityTest {

    /** Plays the device's geocoder: answers the queued lists in turn, then nothing. */
    @Implements(Geocoder.class)
    public static class ShadowCountryGeocoder {
        /**
         * Answers are taken front first, one per lookup, and asked records each place name looked
         * up, in order. Both are static because Robolectric creates the shadow itself, so they
         * last across the whole test until finishRequests clears them.
         */
        static final Deque<List<Address>> answers = new ArrayDeque<>();
        static final List<String> asked = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            asked.add(locationName);
            // With nothing queued, the lookup finds no address; tests that queue nothing rely on
            // this.
            return answers.isEmpty() ? new ArrayList<Address>() : answers.poll();
        }
    }

    private static HttpServer server;
    private ActivityController<MapsActivity> controller;
    private MapsActivity activity;
    private GoogleMap map;

    @BeforeClass
    public static void startForecastService() throws Exception {
        // Port 0 lets the system pick a free port, and the property then holds a localhost base
        // URL with that port, so requests built from weather.api reach this server.
        server = ForecastServer.start(0);
        System.setProperty("weather.api", "http://localhost:" + server.getAddress().getPort());
    }

    @AfterClass
    public static void stopForecastService() {
        server.stop(0);
    }

    @After
    public void finishRequests() throws Exception {
        // Waits for requests the test left running, so a late answer does not land in the next
        // test, and only then empties the shared geocoder queues.
        waitForRequests();
        ShadowCountryGeocoder.answers.clear();
        ShadowCountryGeocoder.asked.clear();
    }

    private void start() {
        // setup() takes the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(MapsActivity.class).setup();
        activity = controller.get();
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        // The stub fragment posts the map to the main looper, so map stays null until the idle
        // call below runs the posted callbacks.
        fragment.getMapAsync(googleMap -> map = googleMap);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForRequests() throws InterruptedException {
        // Joins each HTTPGetThread still alive, waiting at most 10 s apiece, then idles the main
        // looper so that anything the callbacks posted to the main thread runs before the caller
        // checks views. Threads that have already ended are no longer listed and need no join.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HTTPGetThread) thread.join(10000);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(double latitude, double longitude) throws InterruptedException {
        // The tap goes to the listener the activity set on the map, and the wait lets the tap's
        // forecast request complete before any assertion.
        map.performClick(new LatLng(latitude, longitude));
        waitForRequests();
    }

    private static List<Address> address(double latitude, double longitude) {
        Address address = new Address(Locale.US);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return Collections.singletonList(address);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Position may differ by 1e-4 degrees, but zoom must match exactly.
     */
    private void assertCamera(double latitude, double longitude, float zoom) {
        assertEquals(latitude, map.getCameraPosition().target.latitude, 1e-4);
        assertEquals(longitude, map.getCameraPosition().target.longitude, 1e-4);
        assertEquals(zoom, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void startsWithAdsAndMovesToTheDevicesCountry() {
        // This address answers the device-country lookup made at start.
        ShadowCountryGeocoder.answers.add(address(39.8, -98.6));
        start();

        assertEquals("Ad", text(R.id.adView));
        assertEquals("Ad", text(R.id.adView2));
        assertTrue(activity.rlt.isAlive());
        // The country is looked up exactly once, by the default locale's display country name, and
        // the answer centres the camera at zoom 4.5.
        assertEquals(Collections.singletonList(Locale.getDefault().getDisplayCountry()), ShadowCountryGeocoder.asked);
        assertCamera(39.8, -98.6, 4.5f);
        assertEquals(View.INVISIBLE, visibility(R.id.topInfo));
    }

    @Test
    public void retriesTheCountryOnceWhenNothingIsFound() {
        // An empty first answer counts as not found; the activity must ask once more and use the
        // second answer, so asked ends with two entries.
        ShadowCountryGeocoder.answers.add(new ArrayList<Address>());
        ShadowCountryGeocoder.answers.add(address(61.9, 25.7));
        start();

        assertEquals(2, ShadowCountryGeocoder.asked.size());
        assertCamera(61.9, 25.7, 4.5f);
    }

    @Test
    public void savedCameraOpensNextTimeAndHighZoomOpensAt11() {
        // Each pair is {zoom saved, zoom expected on reopening}: a camera left at 15 comes back at
        // 11, and one left at 13 comes back unchanged. Each reopened activity must show 48.85,
        // 2.35, even though the country lookup answers elsewhere.
        float[][] savedAndOpened = {{15, 11}, {13, 13}};
        for (float[] zoom : savedAndOpened) {
            ShadowCountryGeocoder.answers.add(address(39.8, -98.6));
            start();
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.85, 2.35), zoom[0]));
            // The test relies on the camera being stored during pause or stop, because the next
            // start() builds a new activity that must read it back.
            controller.pause().stop();

            ShadowCountryGeocoder.answers.add(address(39.8, -98.6));
            start();
            assertCamera(48.85, 2.35, zoom[1]);
        }
    }

    @Test
    public void tapShowsMarkerAndForecastText() throws Exception {
        start();
        // The server names the nearest of its fixed places, which for these coordinates is
        // Helsinki.
        tap(60.2, 24.9);

        assertEquals(1, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        assertEquals(60.2, marker.getPosition().latitude, 0);
        assertEquals(24.9, marker.getPosition().longitude, 0);
        // Prefixing i turns an icon code such as 10d into the drawable name i10d, the resource the
        // marker must carry. The pattern admits only the codes the server produces, each with a
        // day or night letter.
        String icon = "i" + activity.engine.getIconId();
        assertTrue(icon.matches("i(01|02|03|04|09|10|11|13|50)[dn]"));
        assertEquals(activity.getResources().getIdentifier(icon, "drawable", activity.getPackageName()), marker.getIcon().getResourceId());
        assertEquals(View.VISIBLE, visibility(R.id.bottomLayout));
        assertEquals("Helsinki", text(R.id.weatherLocation));

        String days = "(Sunday|Monday|Tuesday|Wednesday|Thursday|Friday|Saturday)";
        // Splitting on runs of newlines drops blank lines, and the first line left must be the day
        // name heading the first group of slots.
        String[] lines = text(R.id.weather).trim().split("\n+");
        assertTrue(lines[0].matches(days));
        int slots = 0, headings = 0;
        for (String line : lines) {
            // A slot line is a zero-padded time, a colon, the temperature to one decimal with °C,
            // at least 20 spaces, and a condition the server can send.
            if (line.matches("\\d\\d:\\d\\d: -?\\d+\\.\\d°C {20,}(Clear|Clouds|Rain|Snow|Thunderstorm|Mist)")) slots++;
            else if (line.matches(days)) headings++;
        }
        // The server sends 40 three-hour slots, and every other line must be a day heading. From
        // the first slot to the last is 117 hours, so in any time zone they touch at least five
        // calendar days.
        assertEquals(40, slots);
        assertEquals(lines.length, slots + headings);
        assertTrue(headings >= 5);

        tap(-33.9, 151.2);
        assertEquals("Sydney", text(R.id.weatherLocation));
        // A new tap does not replace the earlier marker, so there are two.
        assertEquals(2, map.getMarkers().size());

        // Feeds the engine directly with Drizzle, a condition the server never sends, to check
        // that the text shows whatever condition it receives.
        activity.engine.onRequestDone("{\"city\":{\"name\":\"Bergen\"},\"list\":["
                + WeatherEngineTest.slot("280", "Drizzle", "09d", "12:00:00") + "]}");
        assertTrue(text(R.id.weather).matches("(?s).*°C +Drizzle\n.*"));
    }

    @Test
    public void checkedBoxShowsTheForecastAsAChart() throws Exception {
        start();
        tap(35.7, 139.7);
        // Ticking the box swaps text for chart: the forecast text is hidden and emptied, and the
        // chart and textViewMove appear.
        activity.findViewById(R.id.checkBox).performClick();

        LineChart chart = activity.findViewById(R.id.idLineChart);
        assertEquals(View.VISIBLE, chart.getVisibility());
        assertEquals(View.VISIBLE, visibility(R.id.textViewMove));
        assertEquals(View.INVISIBLE, visibility(R.id.weather));
        assertEquals("", text(R.id.weather));
        List<Entry> entries = chart.getData().getDataSetByIndex(0).getValues();
        assertEquals(40, entries.size());
        boolean dayShown = false;
        // Each entry's y must equal the engine's temperature at the same index. Each x label is
        // either a day name or the hour, the first two characters of that slot's time, and at
        // least one label must be a day name.
        for (int i = 0; i < entries.size(); i++) {
            assertEquals(activity.engine.getTemperatures().get(i), entries.get(i).getY(), 0);
            String label = chart.getXAxis().getValueFormatter().getFormattedValue(i, chart.getXAxis());
            dayShown |= label.endsWith("day");
            assertTrue(label.endsWith("day") || label.equals(activity.engine.getTimes().get(i).substring(0, 2)));
        }
        assertTrue(dayShown);
        // The right axis prints a temperature to one decimal followed by °C; the axis argument is
        // passed as null here.
        assertEquals("12.5°C", chart.getAxis(YAxis.AxisDependency.RIGHT).getValueFormatter().getFormattedValue(12.5f, null));

        tap(-22.9, -43.2);
        assertEquals("Rio de Janeiro", text(R.id.weatherLocation));
        // With the chart still on, the new forecast must refill it, so its first point matches the
        // Rio de Janeiro temperatures.
        assertEquals(activity.engine.getTemperatures().get(0), chart.getData().getDataSetByIndex(0).getValues().get(0).getY(), 0);

        activity.findViewById(R.id.checkBox).performClick();
        assertEquals(View.INVISIBLE, chart.getVisibility());
        // Unticking hides the chart and puts the forecast text back.
        assertTrue(text(R.id.weather).contains("°C"));
    }

    @Test
    public void eleventhTapInAWindowAsksNothing() throws Exception {
        start();
        // These taps are not waited for, and ten within the window raise no warning toast.
        for (int i = 0; i < 10; i++) map.performClick(new LatLng(i, i));
        assertEquals(0, ShadowToast.shownToastCount());

        map.performClick(new LatLng(50, 50));
        // The eleventh tap is refused: the warning toast shows and the request count stays at ten.
        assertEquals(activity.getString(R.string.request_warning), ShadowToast.getTextOfLatestToast());
        assertEquals(10, activity.rlt.getRequests());
    }

    @Test
    public void failedRequestLeavesThePanelAsItWas() throws Exception {
        start();
        tap(51.5, -0.1);
        String forecast = text(R.id.weather);

        // Latitude 95 is beyond the server's limit of 90, so it answers 400 and HTTPGetThread
        // passes null. The London text and the single marker must stay as they were.
        tap(95, 0);
        assertEquals("London", text(R.id.weatherLocation));
        assertEquals(forecast, text(R.id.weather));
        assertEquals(1, map.getMarkers().size());
    }

    @Test
    public void closeAndBackHideThePanelThenBackFinishes() throws Exception {
        start();
        tap(40.7, -74.0);
        activity.findViewById(R.id.checkBox).performClick();
        // Closing hides both the panel and the chart hint that the ticked box had shown.
        activity.findViewById(R.id.closeButton).performClick();
        assertEquals(View.INVISIBLE, visibility(R.id.bottomLayout));
        assertEquals(View.INVISIBLE, visibility(R.id.textViewMove));

        tap(40.7, -74.0);
        // With the panel open, the first back press only hides it; the second, with nothing open,
        // finishes the activity.
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, visibility(R.id.bottomLayout));
        assertEquals(View.INVISIBLE, visibility(R.id.textViewMove));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapOnAMarkerRemovesIt() throws Exception {
        start();
        tap(30.0, 31.2);
        // The marker tap goes to the activity's listener, which must take the marker off the map;
        // the stub's remove() drops it from the list the map returns.
        map.performMarkerClick(map.getMarkers().get(0));
        assertTrue(map.getMarkers().isEmpty());
    }

    @Test
    public void tenthTapShowsAnInterstitialAndTheCountStartsOver() {
        start();
        // shownCount is static and keeps counting across every test in the process, so only the
        // increase is checked. Integer division gives the expected increase: taps 1 to 9 add 0,
        // tap 10 adds 1, and tap 20 adds 2.
        int shown = InterstitialAd.shownCount;
        for (int i = 1; i <= 20; i++) {
            map.performClick(new LatLng(i, i));
            assertEquals(shown + i / 10, InterstitialAd.shownCount);
        }
    }

    @Test
    public void afterTheWindowTapsAreAnsweredAndFiveTapsShowAnInterstitial() throws Exception {
        start();
        for (int i = 0; i < 11; i++) map.performClick(new LatLng(i, i));
        // Eleven quick taps fill the window, and the tenth of them shows an interstitial, so the
        // baseline is read after them.
        int shown = InterstitialAd.shownCount;
        // The test relies on 15.3 s outlasting the request window.
        Thread.sleep(15300);

        for (int i = 0; i < 3; i++) map.performClick(new LatLng(i, i));
        assertEquals(shown, InterstitialAd.shownCount);
        map.performClick(new LatLng(5, 5));
        // The first three taps after the pause show nothing. The fourth shows one interstitial,
        // while getRequests reads 4, so the count has started over.
        assertEquals(4, activity.rlt.getRequests());
        assertEquals(shown + 1, InterstitialAd.shownCount);
    }
}
