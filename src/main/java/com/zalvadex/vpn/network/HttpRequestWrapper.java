/*
 * Network helpers: a form-encoded POST runs on its own thread and hands its result, success or
 * failure, to the listener as an HttpResponseWrapper. A separate helper loads images into an
 * ImageView through Glide. Connection errors and timeouts become code -1 with the exception text,
 * and error statuses carry the error body, so callers decide success from the wrapper.
 */
package com.zalvadex.vpn.network;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class HttpRequestWrapper {

    /**
     * Form-url-encoded POST on a background thread; the listener hears on the main thread.
     */
    public static void POSTRequest(Activity activity, String url, Map<String, String> params, HTTPRequestListener httpRequestListener) {
        // The body is built here, since callers reuse and change the same map.
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (body.length() > 0) body.append('&');
                // Example: the entry "a b" -> "x&y" encodes as a+b=x%26y, and a null value becomes
                // the text "null" through String.valueOf.
                body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e); // UTF-8 is always there
        }
        new Thread(() -> {
            HttpResponseWrapper httpResponseWrapper;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Connecting and each read are limited to 15 seconds, so a stalled server ends as
                // a -1 response instead of holding the thread.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                // For status 400 and above getInputStream throws, so the error stream is read
                // instead. It can be null, and then the text is "HTTP " followed by the code.
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                httpResponseWrapper = new HttpResponseWrapper(code, in == null ? "HTTP " + code : NetworkUtils.readBody(in));
                connection.disconnect();
            } catch (Exception e) {
                httpResponseWrapper = new HttpResponseWrapper(-1, e.toString());
            }
            final HttpResponseWrapper response = httpResponseWrapper;
            // runOnUiThread lets the listener update views directly.
            activity.runOnUiThread(() -> httpRequestListener.onResponse(response));
        }).start();
    }

    public static void LoadImageFromURL(Activity activity, String url, ImageView imageView) {
        // Glide ties the load to the activity's lifecycle, so the load stops when the activity is
        // destroyed.
        Glide.with(activity).load(url).into(imageView);
    }
}
