package com.zentetix.framework.core.uploader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

/**
 * Uploads a batch of cached files one after another on a background thread, each as a multipart
 * form of the params plus the file as the binary part "data". A file the server accepts (HTTP 200)
 * leaves the cache; any other file stays there for a later batch. The listener hears on the main
 * thread.
 */
public class Uploader {

    private ArrayList<UploadModel> models;
    private Hashtable<String, String> params = new Hashtable<String, String>();
    private String url;
    private OnUploadListener onUploadListener;
    private CacheManager cache;
    private Handler handler;

    /**
     * Written by the worker thread and read by callers of isRunning() on other threads, hence
     * volatile.
     */
    private volatile boolean running = false;

    public Uploader(Context context, ArrayList<UploadModel> models) {
        this.models = models;
        this.cache = new CacheManager(context);
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void setParams(Hashtable<String, String> params) {
        this.params = params;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setOnUploadListener(OnUploadListener onUploadListener) {
        this.onUploadListener = onUploadListener;
    }

    /**
     * True from run() until the last file of the batch has been tried.
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * Starts the batch and returns at once.
     */
    public void run() {
        // Set before the thread starts, so isRunning() is already true when run() returns.
        running = true;

        // Each call starts a new thread over the same list, so calling run() again while a batch
        // runs uploads the files twice.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The list is read on the worker thread, so it must not be changed until
                    // isRunning() turns false.
                    for (UploadModel model : models) {
                        upload(model);
                    }
                } finally {
                    // In finally so that a runtime exception out of one upload still clears the
                    // flag; the files after it are then not tried.
                    running = false;
                }
            }
        }).start();
    }

    private void upload(final UploadModel model) {
        Logger.onChannel(Channel.DEBUG, "# Uploader : " + model.getKey() + " (" + model.getData().length + " bytes) to " + url);

        MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
        multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        for (Map.Entry<String, String> param : params.entrySet()) {
            multipartEntityBuilder.addPart(param.getKey(), new StringBody(param.getValue(), ContentType.create("text/plain", Charset.forName("UTF-8"))));
        }
        multipartEntityBuilder.addBinaryBody("data", model.getData(), ContentType.DEFAULT_BINARY, model.getKey());

        // This is only the file's size. Transferred also counts the params and multipart headers,
        // so it can pass total.
        final long total = model.getData().length;

        HttpEntity entity = new CustomHttpEntityWrapper(multipartEntityBuilder.build(), new CustomHttpEntityWrapper.ProgressListener() {
            @Override
            public void transferred(final long transferred) {
                // Each progress report posts its own runnable to the main thread.
                notifyListener(new Runnable() {
                    @Override
                    public void run() {
                        onUploadListener.onUploadProgress(model, transferred, total);
                    }
                });
            }
        });

        // Sent through HttpURLConnection: the platform's legacy org.apache.http classes clash with the
        // client of httpclient 4.5 (its SSL socket factory fails), while httpmime's entity writes anywhere.
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            long contentLength = entity.getContentLength();
            if (contentLength >= 0) {
                // A known length lets the body stream without being buffered and sends a
                // Content-Length header.
                connection.setFixedLengthStreamingMode((int) contentLength);
            } else {
                // Zero asks for the default chunk size.
                connection.setChunkedStreamingMode(0);
            }
            connection.setRequestMethod("POST");
            // The header carries the boundary that this entity writes, so both must come from the
            // same entity.
            connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
            OutputStream out = connection.getOutputStream();
            try {
                entity.writeTo(out);
            } finally {
                // The body must be complete and its stream closed before the response is read.
                out.close();
            }
            final int statusCode = connection.getResponseCode();
            // getInputStream() throws for an error status, so the error stream is read instead.
            // That stream may be null when there is no body, which gives an empty response.
            InputStream in = (statusCode < 400) ? connection.getInputStream() : connection.getErrorStream();
            final String response = (in != null) ? IOUtils.toString(in, "UTF-8") : "";

            // Only 200 counts as done; any other status, other 2xx codes included, keeps the file
            // in the cache.
            if (statusCode == 200) {
                // The file leaves the cache before the listener hears of it.
                cache.remove(model.getKey());

                Logger.onChannel(Channel.DEBUG, "# Uploader : SUCCESS " + model.getKey() + " : " + response);

                notifyListener(new Runnable() {
                    @Override
                    public void run() {
                        onUploadListener.onUploadCompleted(model, response);
                    }
                });
            } else {
                Logger.onChannel(Channel.DEBUG, "# Uploader : ERROR " + model.getKey() + " : " + statusCode);

                notifyListener(new Runnable() {
                    @Override
                    public void run() {
                        onUploadListener.onUploadFailed(model, statusCode);
                    }
                });
            }
        } catch (IOException ioe) {
            // A failed connect, write or read keeps the file in the cache and reports -1.
            ioe.printStackTrace();

            notifyListener(new Runnable() {
                @Override
                public void run() {
                    onUploadListener.onUploadFailed(model, -1);
                }
            });
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void notifyListener(Runnable callback) {
        // With no listener at post time nothing is queued.
        if (onUploadListener != null) {
            handler.post(callback);
        }
    }

    /**
     * Hears how each file of a batch goes.
     */
    public interface OnUploadListener {
        /**
         * @param transferred bytes of the whole request written so far.
         * @param total size of the file itself.
         */
        void onUploadProgress(UploadModel model, long transferred, long total);

        void onUploadCompleted(UploadModel model, String response);

        /**
         * @param statusCode the HTTP status, or -1 when the server could not be reached.
         */
        void onUploadFailed(UploadModel model, int statusCode);
    }

}
