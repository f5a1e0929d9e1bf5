/*
 * Stand-in for the Weibo Android SDK (not served here): a small working replacement of the
 * members the project calls. Requests go to the Weibo API address, which the system property
 * "weibo.api.address" points elsewhere (runs and tests use a local server).
 */
package com.sina.weibo.sdk.net;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class AsyncWeiboRunner {
    public interface Task {
        String run() throws IOException;
    }

    private static String address() {
        return System.getProperty("weibo.api.address", "https://api.weibo.com");
    }

    /**
     * Sends the request off the main thread; the response body goes to listener.onComplete on the
     * main thread, a failed connection or an error status to listener.onWeiboException.
     */
    public static void requestAsync(final String path, final Map<String, String> params, final String method,
                                    RequestListener listener) {
        runAsync(new Task() {
            @Override
            public String run() throws IOException {
                HttpURLConnection connection = open(path, params, method, true);
                int status = connection.getResponseCode();
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                if (status >= 400) {
                    throw new WeiboException("HTTP " + status + ": " + body);
                }
                return body;
            }
        }, listener);
    }

    public static void runAsync(final Task task, final RequestListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String result = task.run();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(result);
                        }
                    });
                } catch (final IOException | RuntimeException e) {
                    final WeiboException error = e instanceof WeiboException
                            ? (WeiboException) e : new WeiboException(e.toString());
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onWeiboException(error);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Opens path on the API address with the parameters in the query (GET) or as a form (POST);
     * null and empty values are left out.
     */
    public static HttpURLConnection open(String path, Map<String, String> params, String method,
                                         boolean followRedirects) throws IOException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null && !param.getValue().isEmpty()) {
                query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        }
        boolean post = "POST".equals(method);
        URL url = new URL(address() + path + (post ? "" : "?" + query));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setInstanceFollowRedirects(followRedirects);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setRequestMethod(method);
        if (post) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(query.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return connection;
    }
}
