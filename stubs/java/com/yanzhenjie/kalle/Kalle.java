// Stand-in for the Kalle HTTP client (not served here): only the members this app calls.
package com.yanzhenjie.kalle;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.kalle.download.Callback;
import com.yanzhenjie.kalle.simple.SimpleBodyRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests run on a background thread with HttpURLConnection; callbacks come on the main thread.
 */
public class Kalle {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static SimpleBodyRequest.Api post(String url) {
        return new SimpleBodyRequest.Api(url);
    }

    /**
     * Runs work on a background thread.
     */
    public static void background(Runnable work) {
        EXECUTOR.execute(work);
    }

    /**
     * Runs work on the main thread.
     */
    public static void onMainThread(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }

    /**
     * GET of a file into a folder.
     */
    public static class Download {

        private final String url;
        private String directory;
        private String fileName;

        private Download(String url) {
            this.url = url;
        }

        public static Download get(String url) {
            return new Download(url);
        }

        public Download directory(String directory) {
            this.directory = directory;
            return this;
        }

        public Download fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        /**
         * This stub reports no progress and returns nothing, so a download can't be cancelled and
         * onCancel is never called; Kalle's own perform returns a Canceller.
         */
        public void perform(Callback callback) {
            callback.onStart();
            background(() -> {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    if (connection.getResponseCode() != 200) {
                        throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
                    }
                    File file = new File(directory, fileName);
                    file.getParentFile().mkdirs();
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        in.transferTo(out);
                    }
                    onMainThread(() -> {
                        callback.onFinish(file.getAbsolutePath());
                        callback.onEnd();
                    });
                } catch (Exception e) {
                    onMainThread(() -> {
                        callback.onException(e);
                        callback.onEnd();
                    });
                }
            });
        }
    }
}
