package solbevik.goodweather;

/**
 * Callback notifying that new weather data is available
 */
public interface WeatherDataAvailableInterface {
    /**
     * Called each time a new forecast can be read.
     */
    void weatherDataAvailable();
}
