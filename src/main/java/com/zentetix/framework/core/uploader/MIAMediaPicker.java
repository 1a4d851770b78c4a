package com.zentetix.framework.core.uploader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

/**
 * Lets the user pick a photo from the device and hands its bytes to the upload cache, whose queue
 * then uploads them with the given conf, trying again while files wait and the activity is
 * resumed. The hosting activity forwards its result and lifecycle to getActivityListener().
 */
public class MIAMediaPicker implements OnMIAMediaListener {

    /**
     * Other request codes are ignored, so this value must not be reused by the hosting activity.
     */
    public static final int PICK_PHOTO_REQUEST = 0x4D50;

    /**
     * 30 000 ms, i.e. 30 s between queue runs.
     */
    private static final long QUEUE_PERIOD = 30 * 1000;

    private Activity activity;
    private MIAMediaConf conf;
    private Uploader.OnUploadListener onUploadListener;
    private CacheManager cache;
    private Timer timer;

    private OnActivityListener activityListener = new OnActivityListener() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Cancelled picks, other requests and results without a uri are ignored.
            if (requestCode == PICK_PHOTO_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                byte[] photo = readPhoto(data.getData());

                if (photo != null) {
                    // The key is unique per millisecond; two pushes in the same millisecond share
                    // a file.
                    pushData("photo_" + System.currentTimeMillis(), photo);
                }
            }
        }

        @Override
        public void onActivityDestroy() {
            stopQueue();
        }

        @Override
        public void onActivityPause() {
            // The queue runs only while the activity is resumed.
            stopQueue();
        }

        @Override
        public void onAtivityResume() {
            // Restarts only when files still wait for upload.
            if (!cache.getFiles().isEmpty()) {
                startQueue();
            }
        }
    };

    public MIAMediaPicker(Activity activity, MIAMediaConf conf, Uploader.OnUploadListener onUploadListener) {
        this.activity = activity;
        this.conf = conf;
        this.onUploadListener = onUploadListener;
        this.cache = new CacheManager(activity);
    }

    public OnActivityListener getActivityListener() {
        return activityListener;
    }

    /**
     * Opens the system picker for an image; the result comes back through the activity listener.
     */
    public void takePhotoFromLocal() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, PICK_PHOTO_REQUEST);
    }

    /**
     * Keeps the bytes in the upload cache under the given key and starts the upload queue.
     */
    @Override
    public void pushData(String t, byte[] data) {
        // A failed write does not start the queue.
        if (cache.put(t, data)) {
            startQueue();
        }
    }

    private byte[] readPhoto(Uri uri) {
        InputStream inputStream = null;
        try {
            inputStream = activity.getContentResolver().openInputStream(uri);
            // The whole image is held in memory.
            return IOUtils.toByteArray(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.onChannel(Channel.DEBUG, "# MIAMediaPicker : cannot read " + uri);
            return null;
        } finally {
            // closeQuietly accepts null, which it gets when openInputStream threw.
            IOUtils.closeQuietly(inputStream);
        }
    }

    private void startQueue() {
        // At most one timer runs; pushes while it runs only add files. The first run starts at
        // once (delay 0).
        if (timer == null) {
            timer = new Timer();
            // The application context keeps the queue from holding the activity.
            timer.schedule(new MIAUploadQueue(activity.getApplicationContext(), conf, onUploadListener), 0, QUEUE_PERIOD);
        }
    }

    private void stopQueue() {
        if (timer != null) {
            timer.cancel();
            // A cancelled Timer cannot be scheduled again, so it is dropped and startQueue makes a
            // new one.
            timer = null;
        }
    }

}
