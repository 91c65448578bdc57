package com.LorlaRel.KaraokeSingAndRecord;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Requests a url and hands back what it answers. */
public class ServiceHandler {
    /** Returns the response body of url, or null when the request fails; method 1 is a GET. */
    public String makeServiceCall(String url, int method) {
        byte[] body = read(url);
        return body == null ? null : new String(body, StandardCharsets.UTF_8);
    }

    /** The bytes that a GET of url answers, or null when the request fails. */
    static byte[] read(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Timeouts are in ms: 10 s to connect, and 15 s that each read may wait.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            // Any final status but 200 counts as a failed request.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            Log.e("ServiceHandler", "Request failed: " + url, e);
            return null;
        } finally {
            // Runs on every path, including the early null return and the exception.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
