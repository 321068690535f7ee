package solbevik.goodweather;

/**
 * Callback that receives the result of a finished request
 */
public interface OnRequestDoneInterface {
    /**
     * Gets the response text when a request has finished.
     */
    void onRequestDone(String response);
}
