package solbevik.goodweather;

/**
 * RequestLimitThread counts API requests over time and resets the counter every 15 seconds
 * Used to prevent too frequent API requests
 */
public class RequestLimitThread extends Thread {

    private final long REQUEST_RESET_TIME = 15000;
    static final int MAX_REQUESTS = 10; //Max amount of API requests per reset period
    private long startTime, currentTime;
    private int requests = 0;

    @Override
    public void run() {
        updateStartTime();
        while (true) { //Thread is designed to run infinite time
            try {
                // Checks every 100 ms, so the counter resets within about 15.1 s of the last
                // reset.
                sleep(100);
            } catch (InterruptedException e) {
                // An interrupt only cuts one sleep short, and the loop keeps running.
                e.printStackTrace();
            }

            currentTime = System.currentTimeMillis();
            // The window ends only once more than 15000 ms have passed since the last reset.
            if (currentTime - startTime > REQUEST_RESET_TIME) {
                requestsRemove();
                updateStartTime();
            }

        }
    }

    /**
     * Starts reset time counting after last reset and stores the time
     */
    private void updateStartTime() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Method to reset requests count back to zero
     */
    private synchronized void requestsRemove() {
        requests = 0;
    }

    /**
     * Increase request counter when every request is made to API
     */
    synchronized void requestMade() {
        requests++;
    }

    /**
     * Return's request counter's current value
     */
    synchronized int getRequests() {
        return requests;
    }
}
