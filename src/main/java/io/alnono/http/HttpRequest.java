/*
 * Starts a new thread for each call. The thread form-encodes the map in iteration order, sends it
 * with the given method and 10-second connect and read timeouts, treats any status but 200 as
 * failure, and parses the body into cls with Gson. The outcome is posted to the main looper, so
 * the Callback methods run on the main thread and never on the worker thread, and one of them runs
 * per call.
 */
package io.alnono.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends a form on a background thread; the JSON answer comes back on the main looper.
 */
public class HttpRequest {

    /**
     * onFailure receives the HTTP status that was read, or 0 if none was read before the error.
     */
    public interface Callback {
        void onSuccess(Object obj);

        void onFailure(int i, Exception exc);
    }

    public static void send(final String method, final String url, final Map map, final Class cls, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                Exception error = null;
                int status = 0;
                try {
                    String body = "";
                    for (Object key : map.keySet()) {
                        body += (body.isEmpty() ? "" : "&") + URLEncoder.encode(String.valueOf(key), "UTF-8") + "=" + URLEncoder.encode(String.valueOf(map.get(key)), "UTF-8");
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method);
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.getOutputStream().write(body.getBytes("UTF-8"));
                    status = connection.getResponseCode();
                    // For example, a 503 becomes Exception("503") and then onFailure(503, ...).
                    if (status != 200) {
                        throw new Exception(String.valueOf(status));
                    }
                    // A 200 whose body is not valid JSON for cls still ends in onFailure, with
                    // code 200.
                    result = new Gson().fromJson(new InputStreamReader(connection.getInputStream(), "UTF-8"), cls);
                } catch (SocketTimeoutException e) {
                    // Timeouts are reported with the message "timeout". The status stays 0 unless
                    // it was read before the timeout.
                    error = new Exception("timeout");
                } catch (Exception e) {
                    error = e;
                }
                // Copied into finals so that the main-looper Runnable can capture them.
                final Object obj = result;
                final Exception exc = error;
                final int code = status;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (exc == null) {
                            callback.onSuccess(obj);
                        } else {
                            callback.onFailure(code, exc);
                        }
                    }
                });
            }
        }).start();
    }
}
