/*
 * Shows a Google map on which each tap asks WeatherEngine for a forecast at the tapped point, and
 * shows the result in a bottom panel as a text list or a temperature line chart. Taps are counted
 * against a shared RequestLimitThread, which caps how many requests are sent per reset period. The
 * engine reports back through weatherDataAvailable(). That method copies the engine's lists into
 * fields, and updateUi() then runs on the UI thread to add a marker and fill the panel. The camera
 * view is stored in the "prefs" preferences in onStop() and restored in onMapReady(), and
 * interstitial ads are shown based on a tap counter and elapsed time.
 */
package solbevik.goodweather;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.method.ScrollingMovementMethod;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback, WeatherDataAvailableInterface {

    private GoogleMap mMap;
    private AdView mAdView;
    private AdView mAdView2;
    private InterstitialAd interstitialAd;
    private String interstitialAdId;
    TextView textViewTopInfo, textViewWeatherLocation, textViewWeather, textViewMove;
    Button closeButton;
    CheckBox checkbox;
    LineChart lineChart;
    /**
     * locationSaved is true only when onStop() has stored both coordinates on an earlier run; it
     * decides whether onMapReady() restores the view.
     */
    private boolean locationSaved, RELEASE;
    Marker marker;
    LinearLayout bottomLayout;
    /**
     * The engine gets this activity as its WeatherDataAvailableInterface, so its finished requests
     * come back to weatherDataAvailable().
     */
    WeatherEngine engine = new WeatherEngine(this);
    private String cityName = null;
    /**
     * These lists are replaced as a whole by weatherDataAvailable(), and both render methods read
     * them by the same index, so position i in each list describes the same forecast slot.
     */
    private ArrayList<String> temperatureStrings = new ArrayList<>();
    private ArrayList<String> times = new ArrayList<>();
    private ArrayList<String> weatherConditions = new ArrayList<>();
    private ArrayList<Float> temperatures = new ArrayList<>();
    private ArrayList<Entry> lineEntries = new ArrayList<>();
    /**
     * Set by moveMapToCountry() when the geocoder returns no country, and read once by
     * onMapReady() to decide on a retry.
     */
    private boolean movingException = false;
    /**
     * Makes translateConditions() run once per data set, because both render methods call it and
     * the checkbox can switch views many times; weatherDataAvailable() resets it.
     */
    private boolean translated = false;
    /**
     * Coordinates of the last tap that passed the request limit; loadIcon() places the marker here
     * when the answer arrives.
     */
    private double latitude, longitude;
    private int requests = 0;
    RequestLimitThread rlt;
    /**
     * Time of the last shown interstitial, or of activity creation before any has been shown.
     */
    private long interstitialTime = System.currentTimeMillis();
    private int interstitialCounter = 0;
    /**
     * Together with the time limits below, these set when a tap shows an interstitial; see the
     * condition in the map click listener.
     */
    final int INTERSTITIAL_MIN_COUNT_LIMIT = 5;
    final int INTERSTITIAL_MAX_COUNT_LIMIT = 10;
    final long INTERSTITIAL_MIN_TIME_LIMIT = 8000;
    final long INTERSTITIAL_MAX_TIME_LIMIT = 24000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        SharedPreferences sp = getSharedPreferences("prefs", MODE_PRIVATE);
        // Both keys are required, because a restore reads the latitude and the longitude together.
        locationSaved = sp.contains("position_lat") && sp.contains("position_lon");

        //RELEASE = true -> AdMob ads are loaded
        //RELEASE = false -> no ads, debug output to the console
        RELEASE = true;
        interstitialAdId = "ca-app-pub-0000000000000000/0000000000";

        if (RELEASE) {
            String appId = "ca-app-pub-0000000000000000~0000000000";
            loadInterstitialAd(interstitialAdId);
            MobileAds.initialize(this, appId);

            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            mAdView2 = findViewById(R.id.adView2);
            AdRequest adRequest2 = new AdRequest.Builder().build();
            mAdView2.loadAd(adRequest2);
        }

        textViewTopInfo = findViewById(R.id.topInfo);
        bottomLayout = findViewById(R.id.bottomLayout);
        textViewWeatherLocation = findViewById(R.id.weatherLocation);
        textViewWeather = findViewById(R.id.weather);
        textViewWeather.setMovementMethod(new ScrollingMovementMethod());
        textViewMove = findViewById(R.id.textViewMove);
        textViewMove.setVisibility(View.INVISIBLE);
        lineChart = findViewById(R.id.idLineChart);

        //Bottom layout closer button's on click event
        closeButton = findViewById(R.id.closeButton);
        // Closing hides only the panel and the view shown with the chart; markers stay on the map.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomLayout.setVisibility(View.INVISIBLE);
                textViewMove.setVisibility(View.INVISIBLE);
            }
        });

        //Checkbox and it's on check/uncheck event
        checkbox = findViewById(R.id.checkBox);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                // Unchecked shows the text list and checked shows the chart; either one redraws
                // from the current field lists.
                if (!isChecked) {
                    showTextView();
                } else {
                    showChart();
                }
            }
        });

        //Starts the thread responsible on 15 seconds API request limiting to avoid too many API requests
        rlt = new RequestLimitThread();
        // Started once here; its counter is read and increased from the map click listener through
        // its synchronized methods.
        rlt.start();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady() arrives later, so mMap stays null until then, which is why onStop() checks
        // it.
        mapFragment.getMapAsync(this);

    }

    /**
     * Builds a new ad object on each call, so showInterstitialAd() calls this after every show to
     * have a loaded ad ready for the next time.
     */
    private void loadInterstitialAd(String id) {
        if (RELEASE) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(id);
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * On activity stop method saves user's current camera location to show to the user
     * next time the application is started
     */
    @Override
    protected void onStop() {
        super.onStop();
        // commit() writes synchronously. The coordinates are stored as floats, so they lose some
        // precision against the camera's doubles.
        if (mMap == null) return; //Map not ready yet, nothing to save
        SharedPreferences.Editor editor = getSharedPreferences("prefs", MODE_PRIVATE).edit();
        LatLng currentPosition = mMap.getCameraPosition().target;
        editor.putFloat("position_lat", (float) currentPosition.latitude);
        editor.putFloat("position_lon", (float) currentPosition.longitude);
        editor.putFloat("zoom", mMap.getCameraPosition().zoom);
        editor.commit();
    }

    /**
     * On back button presser when bottom layout is not closed, closes bottom layout,
     * otherwise finishes the application's activities
     */
    @Override
    public void onBackPressed() {
        // Back first closes the open panel, and only a second press finishes every activity of the
        // task.
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            closeButton.callOnClick();
        } else {
            finishAffinity();
        }
    }

    /**
     * Manipulates the map when it's available and adds all the listeners for user interactions
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        //Zooms map current country to show to the user
        moveMapToCountry();

        // The second try clears the flag whatever its result, so a repeated failure leaves the
        // camera where it was and causes no further retries.
        if (movingException) { //Retries once if the country could not be located
            moveMapToCountry();
            movingException = false;
        }

        // Runs after the country move, so a saved view always wins over the locale country.
        if (locationSaved) { //Sets user's last camera view as current

            SharedPreferences sp = getSharedPreferences("prefs", MODE_PRIVATE);
            float savedZoom = sp.getFloat("zoom", 3);
            // A saved zoom above 13 comes back as 11, so for example 16 reopens at 11 while 12
            // stays 12.
            if (savedZoom > 13) savedZoom = 11;

            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(sp.getFloat("position_lat", 0), sp.getFloat("position_lon", 0)), savedZoom));
        }

        textViewTopInfo.setVisibility(View.INVISIBLE);

        // Each tap clears the chart. If fewer than MAX_REQUESTS were counted in the current
        // period, the tap counts one, remembers the point and starts a forecast request; otherwise
        // it only shows a warning toast.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                textViewMove.setVisibility(View.INVISIBLE);
                lineChart.notifyDataSetChanged();
                lineChart.clear();
                lineChart.fitScreen();
                lineChart.invalidate();

                requests = rlt.getRequests();
                if (requests < RequestLimitThread.MAX_REQUESTS) {
                    rlt.requestMade();
                    latitude = point.latitude;
                    longitude = point.longitude;
                    engine.getWeatherForecast(point);
                } else {
                    Toast.makeText(MapsActivity.this, R.string.request_warning, Toast.LENGTH_SHORT).show();
                }

                // The ad counter increases on every tap, including taps refused by the request
                // limit.
                if (RELEASE) {
                    interstitialCounter++;
                    // An ad is due after 5 taps once more than 8 s have passed, after any tap once
                    // more than 24 s have passed, or at the 10th tap regardless of time. For
                    // example, 3 taps 25 s after the last ad trigger one, while 6 taps within 5 s
                    // do not.
                    if ((interstitialCounter >= INTERSTITIAL_MIN_COUNT_LIMIT && interstitialTime < (System.currentTimeMillis() - INTERSTITIAL_MIN_TIME_LIMIT)) || interstitialTime < (System.currentTimeMillis() - INTERSTITIAL_MAX_TIME_LIMIT) || interstitialCounter >= INTERSTITIAL_MAX_COUNT_LIMIT) {
                        showInterstitialAd();
                    }
                }
            }
        });

        //Whenever user clicks on a marker, it gets deleted
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            // Returning true marks the event as handled, so the map skips its default marker
            // behaviour of moving the camera and opening an info window.
            @Override
            public boolean onMarkerClick(Marker marker) {
                marker.remove();
                return true;
            }
        });
    }

    private void showInterstitialAd() {
        // If no ad is loaded yet, the counter and the time are kept, so the next tap checks again.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            loadInterstitialAd(interstitialAdId);
            interstitialCounter = 0;
            interstitialTime = System.currentTimeMillis();
        } else {
            debugToConsole("Interstitial ad not loaded!");
        }
    }

    /**
     * Geocodes the name of the configured locale's country, as given by getDisplayCountry(), and
     * centres the map on the first match at zoom 4.5. A geocoder IOException or an empty result
     * sets movingException instead of moving the camera.
     */
    public void moveMapToCountry() {
        //Zooms current country to show the user
        Locale locale = getResources().getConfiguration().locale;
        String countryLocale = locale.getDisplayCountry();
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> addresses = null;
        try {
            addresses = geocoder.getFromLocationName(countryLocale, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Address country = null;
        if (addresses != null && !addresses.isEmpty()) {
            country = addresses.get(0);
        }
        if (country != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(country.getLatitude(), country.getLongitude()), 4.5f));
        } else {
            movingException = true;
        }
    }

    @Override
    public void weatherDataAvailable() {
        // The engine's results are copied here, before the UI work is posted with runOnUiThread(),
        // because the views may only be touched on the UI thread.
        cityName = engine.getCity();
        temperatureStrings = engine.getTemperatureStrings();
        times = engine.getTimes();
        weatherConditions = engine.getWeatherConditions();
        temperatures = engine.getTemperatures();
        // New conditions come in untranslated, so the next render has to translate them again.
        translated = false;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateUi();
            }
        });
    }

    /**
     * Every answer adds a new marker, so markers pile up until each one is tapped. The icon is the
     * drawable named "i" followed by the engine's icon id.
     */
    public void loadIcon() {
        //Adds new marker on the last clicked position on the map
        marker = mMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).icon(BitmapDescriptorFactory.fromResource(getResId("i" + engine.getIconId(), R.drawable.class))));
    }

    /**
     * Looks the name up as a static field of the given class via reflection and reads its int
     * value; the null argument works because the field is static.
     */
    public int getResId(String resName, Class<?> c) {
        int i;
        try {
            Field idField = c.getDeclaredField(resName);
            // Returns -1 if the field is missing or can't be read.
            i = idField.getInt(null);
        } catch (Exception e) {
            e.printStackTrace();
            i = -1;
        }
        return i;
    }

    @SuppressLint("SetTextI18n")
    public void updateUi() {

        // Order matters: the marker goes on the map first, then the panel opens, and then the
        // checkbox picks which view fills it.
        loadIcon();
        bottomLayout.setVisibility(View.VISIBLE);
        textViewWeatherLocation.setText(cityName);

        if (checkbox.isChecked())
            showChart();
        else
            showTextView();

    }

    public void showChart() {
        debugToConsole("showChart");
        textViewWeather.setVisibility(View.INVISIBLE);
        textViewWeather.setText("");
        textViewMove.setVisibility(View.VISIBLE);
        lineChart.setVisibility(View.VISIBLE);
        lineChart.clear();
        lineChart.fitScreen();

        // Calendar days run from SUNDAY = 1 to SATURDAY = 7, so each advance below wraps Saturday
        // to Sunday. For example, 3 (Tuesday) becomes 4, and 7 becomes 1.
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

        if (!translated)
            weatherConditions = translateConditions(weatherConditions);

        //When forecast starts from horizon of 00:00, 01:00, 02:00, 02:30 or 02:45 the day will be the following one.
        if (times.get(0).equals("00:00") || times.get(0).equals("01:00") || times.get(0).equals("02:00") || times.get(0).equals("02:30") || times.get(0).equals("02:45")) {
            currentDay = currentDay != Calendar.SATURDAY ? currentDay + 1 : Calendar.SUNDAY;
        }

        lineChart.getDescription().setEnabled(false);
        lineChart.getLegend().setEnabled(false);
        lineChart.setNoDataText("");

        // Maps an entry index to a day name. The x-axis formatter shows that name at the index in
        // place of the hour.
        SparseArray<String> daysArray = new SparseArray<>();

        lineEntries = new ArrayList<>();
        // The x value of each entry is its list index, which lets the axis formatter look up the
        // time and day by the same number.
        for (int i = 0; i < temperatures.size(); i++) {

            //Every new day will be printed on the X-axis
            if (times.get(i).equals("22:00") || times.get(i).equals("23:00") || times.get(i).equals("23:30") || times.get(i).equals("23:45") || times.get(i).equals("00:00")) {
                currentDay = currentDay != Calendar.SATURDAY ? currentDay + 1 : Calendar.SUNDAY;
                daysArray.append(i, getDayName(currentDay));
            }

            lineEntries.add(new Entry(i, temperatures.get(i)));
        }

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setTextSize(10);
        xAxis.setGranularity(1f);

        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                if (times.size() < value) {
                    return ""; //Prevents crashing when there are no enough values to fill for X axis
                } else {
                    // Without a day name at that index, the label is the first two characters of
                    // the time, so "15:00" shows as "15".
                    return daysArray.get((int) value, times.get((int) value).substring(0, 2)); //get method's second parameter defines default value if value not found, in this case hours
                }
            }
        });

        YAxis yAxis = lineChart.getAxis(YAxis.AxisDependency.LEFT);
        yAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The float is printed as it is and followed by the unit, so 12 shows as "12.0°C";
                // the right axis uses the same format.
                return value + "°C";
            }
        });

        yAxis = lineChart.getAxis(YAxis.AxisDependency.RIGHT);
        yAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return value + "°C";
            }
        });

        LineDataSet lineDataSet = new LineDataSet(lineEntries, getString(R.string.temperature));

        lineDataSet.setLineWidth(5f);
        lineDataSet.setValueTextSize(10f);
        lineDataSet.setDrawValues(false);
        lineDataSet.setColor(ContextCompat.getColor(MapsActivity.this, R.color.red));
        lineDataSet.setCircleColor(ContextCompat.getColor(MapsActivity.this, R.color.red));
        lineDataSet.setDrawCircleHole(false);

        LineData lineData = new LineData(lineDataSet);
        lineChart.setData(lineData);
        // Sets a minimum x scale of 4.5, so the chart opens zoomed in, shows only part of the
        // slots and is panned sideways.
        lineChart.setScaleMinima(4.5f, 1f);

        lineChart.invalidate();
    }

    /**
     * Writes one line per slot as time, temperature text and condition, with a day-name header
     * before each day. The loop runs to WeatherEngine.dataAmount rather than to the list sizes, so
     * every list needs at least that many entries.
     */
    public void showTextView() {
        debugToConsole("showTextView");
        lineChart.setVisibility(View.INVISIBLE);
        textViewMove.setVisibility(View.INVISIBLE);
        textViewWeather.setVisibility(View.VISIBLE);
        textViewWeather.setText("");
        textViewWeather.scrollTo(0, 0);

        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

        if (!translated)
            weatherConditions = translateConditions(weatherConditions);

        //When forecast starts from horizon of 00:00, 01:00, 02:00, 02:30 or 02:45 the day will be the following one.
        if (times.get(0).equals("00:00") || times.get(0).equals("01:00") || times.get(0).equals("02:00") || times.get(0).equals("02:30") || times.get(0).equals("02:45")) {
            currentDay = currentDay != Calendar.SATURDAY ? currentDay + 1 : Calendar.SUNDAY;
        }
        // The header for the first day is written before the loop starts.
        textViewWeather.append(getDayName(currentDay) + "\n");

        for (int i = 0; i < WeatherEngine.dataAmount; i++) {

            textViewWeather.append(times.get(i) + ": " + temperatureStrings.get(i) + weatherConditions.get(i) + "\n");

            // Unlike the chart, the text view starts a new day after a late-evening slot, between
            // 21:00 and 23:45, so the header comes after that day's last line.
            if (times.get(i).equals("21:00") || times.get(i).equals("22:00") || times.get(i).equals("23:00") || times.get(i).equals("23:30") || times.get(i).equals("23:45")) {
                currentDay = currentDay != Calendar.SATURDAY ? currentDay + 1 : Calendar.SUNDAY;
                textViewWeather.append("\n" + getDayName(currentDay) + "\n");
            }
        }
        textViewWeather.append("\n\n\n\n");
    }

    /**
     * Turns known English condition names into localized strings and keeps their order. It also
     * sets translated as a side effect, which is what stops the render methods from translating
     * twice.
     */
    public ArrayList<String> translateConditions(ArrayList<String> weatherConditions) {
        ArrayList<String> conditions = new ArrayList<>();
        for (int i = 0; i < weatherConditions.size(); i++) {
            String s = weatherConditions.get(i);

            switch (s) {
                case "Clear":
                    conditions.add(getString(R.string.clear));
                    break;
                case "Clouds":
                    conditions.add(getString(R.string.clouds));
                    break;
                case "Rain":
                    conditions.add(getString(R.string.rain));
                    break;
                case "Snow":
                    conditions.add(getString(R.string.snow));
                    break;
                case "Thunderstorm":
                    conditions.add(getString(R.string.thunderstorm));
                    break;
                case "Mist":
                    conditions.add(getString(R.string.mist));
                    break;
                default:
                    conditions.add(s);
                    break;
            }
        }
        // Unknown condition names are kept as they came, so the list stays as long as the input.
        translated = true;
        return conditions;
    }

    /**
     * Returns the localized name for a Calendar day constant, and an empty string for any other
     * number.
     */
    public String getDayName(int day) {
        String dayName;
        switch (day) {
            case Calendar.SUNDAY:
                dayName = getString(R.string.sunday);
                break;
            case Calendar.MONDAY:
                dayName = getString(R.string.monday);
                break;
            case Calendar.TUESDAY:
                dayName = getString(R.string.tuesday);
                break;
            case Calendar.WEDNESDAY:
                dayName = getString(R.string.wednesday);
                break;
            case Calendar.THURSDAY:
                dayName = getString(R.string.thursday);
                break;
            case Calendar.FRIDAY:
                dayName = getString(R.string.friday);
                break;
            case Calendar.SATURDAY:
                dayName = getString(R.string.saturday);
                break;
            default:
                dayName = "";
        }
        return dayName;
    }

    /**
     * Prints only when RELEASE is false.
     */
    public void debugToConsole(String s) {
        //Can be used to debug application easily by just printing important data to the console with this method
        if (!RELEASE)
            System.out.println(s);
    }
}
