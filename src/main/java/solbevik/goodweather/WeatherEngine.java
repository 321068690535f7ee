/*
 * Fetches weather data by city name or by coordinates and parses forecast responses into lists the
 * UI reads. Each request method builds a query URL and starts an HTTPGetThread, which passes the
 * response body back through onRequestDone. A parsed response's "list" entries fill four parallel
 * lists: rounded Celsius temperatures, padded display strings, local HH:mm times and condition
 * names. It also sets the city name and the first entry's icon id, then notifies the UI callback.
 * The lists are shared state, cleared and refilled on each successful parse.
 */
package solbevik.goodweather;

import com.google.android.gms.maps.model.LatLng;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherEngine implements OnRequestDoneInterface {

    private WeatherDataAvailableInterface uiCallback;
    private ArrayList<String> temperatureStrings = new ArrayList<>();
    private ArrayList<String> times = new ArrayList<>();
    private ArrayList<String> weatherConditions = new ArrayList<>();
    private ArrayList<Float> temperatures = new ArrayList<>();
    /**
     * Appended as-is to every request URL; its leading ampersand joins it to the query built
     * before it.
     */
    private String appid = "&APPID=YOUR_API_KEY";
    // The service's base address; the system property weather.api points it elsewhere.
    private String api = System.getProperty("weather.api", "https://api.openweathermap.org");
    static final double KELVIN_CONVERT = 273.15;
    private JSONArray jsonArray;
    /**
     * Starts at 36 and, being static, is overwritten for every instance with the entry count of
     * the latest parsed response.
     */
    static int dataAmount = 36;
    private String city;
    private String iconId;

    WeatherEngine(WeatherDataAvailableInterface callbackInterface) {
        uiCallback = callbackInterface;
    }

    public ArrayList<String> getTemperatureStrings() {
        return temperatureStrings;
    }

    public ArrayList<String> getTimes() {
        return times;
    }

    public ArrayList<String> getWeatherConditions() {
        return weatherConditions;
    }

    public ArrayList<Float> getTemperatures() {
        return temperatures;
    }

    public String getCity() {
        return this.city;
    }
    String getIconId() { return this.iconId; }

    /**
     * A null city skips encoding and is joined into the URL as the text null.
     */
    void getWeatherData(String city) {
        /*encode the city so it cannot add or alter query parameters*/
        String query = city;
        if (city != null) {
            try {
                query = URLEncoder.encode(city, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        String url = api + "/data/2.5/weather?q=" + query + appid;
        HTTPGetThread getter = new HTTPGetThread(url, this);
        getter.start();
    }

    void getWeatherData(LatLng ll) {
        String url = api + "/data/2.5/weather?lat=" + ll.latitude + "&lon=" + ll.longitude + appid;
        HTTPGetThread getter = new HTTPGetThread(url, this);
        getter.start();
    }

    void getWeatherForecast(LatLng ll) {
        String url = api + "/data/2.5/forecast?lat=" + ll.latitude + "&lon=" + ll.longitude + appid;
        HTTPGetThread getter = new HTTPGetThread(url, this);
        getter.start();
    }

    @Override
    public void onRequestDone(String data) {
        if(data != null) {
            try {
                /*parse json data into json objects*/
                JSONObject jsonObject = new JSONObject(data);

                // Expects the forecast response shape, a "list" array and a "city" object. A
                // missing key throws before the old data is cleared, and the UI callback is
                // skipped.
                jsonArray = jsonObject.getJSONArray("list");

                // Taken from the first list entry's first weather element, so an empty list throws
                // here, before any data is cleared.
                iconId = jsonArray.getJSONObject(0).getJSONArray("weather").getJSONObject(0).get("icon").toString();

                this.city = jsonObject.getJSONObject("city").get("name").toString();

                /*clear old data*/
                this.temperatureStrings.clear();
                this.times.clear();
                this.weatherConditions.clear();

                /*get values from json objects*/
                temperatures.clear();

                dataAmount = jsonArray.length();
                System.out.println(dataAmount);

                // An exception partway through leaves the lists partly refilled and skips the
                // callback, because the catch below takes it.
                for(int i = 0; i < dataAmount; i++) {
                    parseForecastData(i);
                }

                uiCallback.weatherDataAvailable();

            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    public void parseForecastData(int index) throws JSONException, ParseException {

        /*set temperature*/
        JSONObject jsonObject = jsonArray.getJSONObject(index);

        JSONObject jsonObjectMain = jsonObject.getJSONObject("main");

        double temp;

        Object objectTemp = jsonObjectMain.get("temp");

        // Whole-number temperatures arrive as Integer and others as Double; any other type fails
        // the cast and ends parsing of the response.
        if (objectTemp instanceof Integer) {
            temp = (Integer) objectTemp;
        }
        else {
            temp = (double) objectTemp;
        }

        double tempInC = temp - KELVIN_CONVERT;

        this.temperatures.add(round(tempInC, 1));

        String tempString = String.format("%.1f", tempInC);

        tempString = tempString + "°C";

        // Padding aligns columns: 278.15 K gives "5.0°C" (5 chars) plus 4 spaces, 283.15 K gives
        // "10.0°C" (6 chars) plus 2, and "-10.0°C" (7 chars) gets none. All then get 20 more.
        if(tempString.length() == 5) { tempString = addSpacesToString(tempString, 4); }

        if(tempString.length() == 6) { tempString = addSpacesToString(tempString, 2); }

        tempString = addSpacesToString(tempString, 20);

        this.temperatureStrings.add(tempString);

        /*set time*/
        String dt = jsonObject.get("dt_txt").toString();
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // The timestamp text is read as UTC and printed in the device zone, so 12:00:00 shows as
        // 14:00 where the zone is two hours ahead.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = sdf.parse(dt);

        DateFormat localTimeFormat = new SimpleDateFormat("HH:mm");
        localTimeFormat.setTimeZone(TimeZone.getDefault());

        String hoursAndMinutes = localTimeFormat.format(date);

        times.add(hoursAndMinutes);

        /*set weather condition*/

        JSONArray jsonArrayWeather = jsonObject.getJSONArray("weather");

        // Only the first condition of each entry is kept, so each list gains exactly one element
        // per entry.
        JSONObject jsonObjectWeather = jsonArrayWeather.getJSONObject(0);

        String main = jsonObjectWeather.get("main").toString();

        this.weatherConditions.add(main);
    }

    private String addSpacesToString(String s, int amount) {
        for(int i = 0; i < amount; i++) {
            s = s + " ";
        }
        return s;
    }

    /**
     * Uses BigDecimal's exact expansion of the double, rounds half-up at the given decimal places,
     * then narrows to float. For example, round(10.04, 1) gives 10.0. A negative place count
     * throws.
     */
    public float round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return (float)bd.doubleValue();
    }


}
