// Stand-in for the Kalle HTTP client (not served here): only the members this app calls.
package com.yanzhenjie.kalle.simple;

import com.yanzhenjie.kalle.JsonBody;
import com.yanzhenjie.kalle.Kalle;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class SimpleBodyRequest {

    /**
     * A POST with an optional JSON body; the reply body is handed on as text.
     */
    public static class Api {

        private final String url;
        private String body = "";

        public Api(String url) {
            this.url = url;
        }

        public Api body(JsonBody body) {
            this.body = body.toString();
            return this;
        }

        @SuppressWarnings("unchecked")
        public <S> void perform(SimpleCallback<S> callback) {
            callback.onStart();
            Kalle.background(() -> {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                    int code = connection.getResponseCode();
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream text = new ByteArrayOutputStream();
                    if (in != null) {
                        try (InputStream stream = in) {
                            stream.transferTo(text);
                        }
                    }
                    String reply = text.toString(StandardCharsets.UTF_8);
                    boolean succeed = code >= 200 && code < 300;
                    // The reply text is cast to S unconverted, so S must be String in this stub;
                    // Kalle itself turns the body into S with its configured converter.
                    SimpleResponse<S, String> response = new SimpleResponse<>(code,
                            succeed ? (S) reply : null, succeed ? null : reply);
                    Kalle.onMainThread(() -> {
                        callback.onResponse(response);
                        callback.onEnd();
                    });
                } catch (Exception e) {
                    Kalle.onMainThread(() -> {
                        callback.onException(e);
                        callback.onEnd();
                    });
                }
            });
        }
    }
}
