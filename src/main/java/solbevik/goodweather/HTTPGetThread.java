/*
 * Runs one blocking GET on its own thread and reports to the callback once, on this worker thread
 * rather than the caller's, with the whole body or with null after an IOException.
 */
package solbevik.goodweather;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTPGetThread GETs its URL and hands the response body to the callback,
 * or null when the request fails
 */
public class HTTPGetThread extends Thread {

    private final String url;
    private final OnRequestDoneInterface callback;

    HTTPGetThread(String url, OnRequestDoneInterface callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        String response = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // For error statuses such as 400, getInputStream throws, so the callback gets null
            // instead of the error body.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                StringBuilder body = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line ends, so each line gets one newline back; CRLF endings
                    // become LF, and a non-empty body always ends in a newline.
                    body.append(line).append('\n');
                }
                response = body.toString();
            } finally {
                // Closes the connection even when reading fails.
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        callback.onRequestDone(response);
    }
}
