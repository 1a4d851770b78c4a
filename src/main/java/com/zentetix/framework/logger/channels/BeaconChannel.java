/*
 * Buffers log lines in a stored pool and uploads them once the pool grows large enough. log
 * appends each non-null entry to a string kept in an ObjectStore under one key, separated by
 * newlines, and checks the pool's byte size after every write. When the size reaches the limit,
 * the stored pool is removed and its bytes are handed to flush. flush posts them as a multipart
 * form on a background task built with TaskBuilder. The shared instance keeps the last context
 * passed to log, and flush reads that context for the user id resource.
 */
package com.zentetix.framework.logger.channels;

import android.content.Context;

import com.zentetix.framework.R;
import com.zentetix.framework.core.uploader.CustomHttpEntityWrapper;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.objectstore.ObjectStore;
import com.zentetix.framework.utils.TaskBuilder;
import com.zentetix.framework.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;

public class BeaconChannel extends BaseChannel {

    /**
     * ObjectStore key under which the pending log text is kept between calls.
     */
    private static final String POOL_NAME = "logger_pool";
    private static final String ENDPOINT = "https://api.appbuilder.example/v2/storelog.php";

    // 4MB FLUSH SIZE
    private static final int KB = 1024;
    private static final int MB = KB * 1000;
    /**
     * Flush threshold in bytes: 4 * 1024 * 1000 = 4,096,000, compared against the pool's encoded
     * length.
     */
    private static final int POOL_SIZE = MB * 4;

    /**
     * Lazily created shared instance; getInstance builds it on the first call and returns the same
     * object afterwards.
     */
    private static BeaconChannel instance;
    /**
     * Created on the first log call from that call's context and reused afterwards.
     */
    private ObjectStore objectStore;
    /**
     * Last context passed to log; flush reads it, so log must have run before any direct call to
     * flush.
     */
    private Context context;

    public static BeaconChannel getInstance(){
        if(instance == null){
            instance = new BeaconChannel();
        }

        return instance;
    }

    @Override
    public void log(Context context, String content) {
        // Saved before the null check, so even a null entry updates the context that flush will
        // use.
        this.context = context;

        if(content != null) {
            if (objectStore == null) {
                objectStore = new ObjectStore(context);
            }

            Logger.onChannel(Channel.DEBUG, "BCNL : SAVING : " + content);

            // GET ELEMENTS
            if (!objectStore.contains(POOL_NAME)) {
                // Seeding an empty string ensures the get below returns a value that the length
                // check can read.
                objectStore.store(POOL_NAME, "");
            }
            String pool = objectStore.get(POOL_NAME, String.class);

            // ADD NEW CONTENT TO POOL
            if (pool.length() > 0) {
                // A newline separates entries but never precedes the first: pool "a" plus entry
                // "b" becomes "a\nb", while an empty pool plus "b" stays "b".
                pool = pool + "\n";
            }
            pool = pool + content;

            // PUT THE NEW ELEMENT INTO THE POOL
            objectStore.store(POOL_NAME, pool);

            // CHECK IF THE POOL IS OVER POOL_SIZE, THEN FLUSH AND REMOVE THE POOL
            Logger.onChannel(Channel.DEBUG, "BCNL : LENGTH IS " + pool.getBytes().length + " OUT OF " + POOL_SIZE);
            // Size is measured in encoded bytes, not characters, so multi-byte text reaches the
            // limit sooner. Removing the key first means the next log call starts a fresh pool
            // while this one is uploaded.
            if (pool.getBytes().length >= POOL_SIZE) {
                objectStore.remove(POOL_NAME);

                // DEBUG
                Logger.onChannel(Channel.DEBUG, "BCNL : TOTAL DATA IS : " + pool);

                // FUNCTION CALL... FLUSH THE POOL ON BEACON
                flush(pool.getBytes());
            }
        }
    }

    /**
     * Uploads the given bytes once, off the calling thread. The outcome is only logged, and
     * nothing is retried or put back into the pool.
     */
    public void flush(final byte[] data){
        // BACKGROUND PROCESS
        new TaskBuilder()
                .addWorkOperation(new TaskBuilder.WorkOperation() {
                    @Override
                    public void doWork() {
                        // SEND POOL DATA TO BEACON
                        MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
                        multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                        // The raw pool bytes go in as a binary part named data; the other parts
                        // are plain text.
                        multipartEntityBuilder.addBinaryBody("data",data);
                        multipartEntityBuilder.addPart("scope",new StringBody("ibeacon", ContentType.create("text/plain")));
                        multipartEntityBuilder.addPart("userid",new StringBody(context.getResources().getString(R.string.user_id),ContentType.create("text/plain")));
                        // Seconds since the epoch, by integer division: 12345678 ms becomes
                        // "12345".
                        multipartEntityBuilder.addPart("timestamp",new StringBody(Long.toString(System.currentTimeMillis() / 1000L),ContentType.create("text/plain")));

                        // Wraps the entity so the progress listener can report bytes written; the
                        // listener only logs them.
                        CustomHttpEntityWrapper customHttpEntityWrapper = new CustomHttpEntityWrapper(multipartEntityBuilder.build(), new CustomHttpEntityWrapper.ProgressListener() {
                            @Override
                            public void transferred(long tranfered) {
                                Logger.onChannel(Channel.DEBUG,"uploading : " + tranfered);
                            }
                        }
                        );

                        // FINALLY SEND
                        // Posted over HttpURLConnection: the platform's own legacy
                        // org.apache.http.conn.ssl classes shadow httpclient's, so an httpclient
                        // client cannot open the https connection.
                        try {
                            HttpURLConnection connection = (HttpURLConnection) new URL(ENDPOINT).openConnection();
                            connection.setDoOutput(true);
                            connection.setRequestMethod("POST");
                            // The content type comes from the built entity, so it carries the
                            // multipart boundary that the body is written with.
                            connection.setRequestProperty("Content-Type", customHttpEntityWrapper.getContentType().getValue());
                            OutputStream outputStream = connection.getOutputStream();
                            customHttpEntityWrapper.writeTo(outputStream);
                            outputStream.close();

                            // Only status 200 reads and logs the body; any other status logs just
                            // the code.
                            if (connection.getResponseCode() == 200) {
                                InputStream responseStream = connection.getInputStream();
                                String responseString = Utils.inputStreamToString(responseStream);
                                Logger.onChannel(Channel.DEBUG, "BCNL : SUCCESS : " + responseString);
                            } else {
                                Logger.onChannel(Channel.DEBUG, "BCNL : ERROR : " + connection.getResponseCode());
                            }

                            // CLOSE HTTP
                            // The connection is closed only when the call returns; on an
                            // IOException this step does not run.
                            connection.disconnect();
                        } catch (IOException ioe) {
                            // Connection and write failures are printed and end the task.
                            ioe.printStackTrace();
                        }
                    }
                })
                .addPostOperation(new TaskBuilder.PostOperation() {
                    @Override
                    public void doWork() {
                        // DO NOTHING
                    }
                })
                .build().run();
    }
}
