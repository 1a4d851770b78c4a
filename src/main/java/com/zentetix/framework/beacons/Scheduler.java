package com.zentetix.framework.beacons;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zentetix.framework.objectstore.ObjectStore;

/**
 * Runs each scheduled event through an Executor on the main thread, in the order the events
 * arrive; the store that keeps the last-run times is shared by all of them.
 */
public class Scheduler {

    private Context context;
    private ObjectStore objectStore;
    private Handler handler;

    public Scheduler(Context context) {
        this.context = context;
        // One store serves every Executor of this scheduler, so the last-run times persist across
        // events.
        this.objectStore = new ObjectStore(context);
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void schedule(final Event event) {
        // Posting to the main looper runs the events one at a time, in arrival order, whatever
        // thread the scanner calls from.
        handler.post(new Runnable() {
            @Override
            public void run() {
                new Executor(context, event, objectStore).execute();
            }
        });
    }

}
