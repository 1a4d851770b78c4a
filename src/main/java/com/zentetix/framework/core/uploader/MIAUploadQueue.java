/*
 * On each timer tick, while active and while no earlier Uploader is still running, this task
 * rebuilds a map of pending uploads from the files held by a CacheManager and hands all of them to
 * a new Uploader. run calls updateData first, which clears the map and refills it keyed by cache
 * entry name. It then copies the values into a list that is passed to upload. The Uploader is
 * given the current configuration's params and URL plus the listener supplied at construction, and
 * its run is invoked directly from this task.
 */
package com.zentetix.framework.core.uploader;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TimerTask;

public class MIAUploadQueue extends TimerTask {

    /**
     * Keyed by cache entry name and rebuilt from scratch on every tick, so it holds no entry that
     * has left the cache since the previous tick.
     */
    private HashMap<String , UploadModel> uploadQueue = new HashMap<String , UploadModel>();

    private Context context;
    private CacheManager cache = null;
    private Uploader uploader;
    private Uploader.OnUploadListener onUploadListener;

    private MIAMediaConf mConf = new MIAMediaConf();

    /**
     * Gates run together with the uploader check; it starts true.
     */
    private boolean isActive = true;



    public MIAUploadQueue(Context context, MIAMediaConf cnf, Uploader.OnUploadListener onUploadListener) {
        super();
        this.context = context;
        this.cache  = new CacheManager( context );
        this.mConf = cnf;
        this.onUploadListener = onUploadListener;

    }

    @Override
    public void run() {

        // only if it is active
        // check if uploader is null or not running
        if ( ( isActive ) && ( uploader == null || !uploader.isRunning())) {

            updateData();
            ArrayList<UploadModel> modelsToUpload = new ArrayList<UploadModel>();

            Iterator<Map.Entry<String, UploadModel>> iterator = uploadQueue.entrySet().iterator();
            // Iterate the data
            while (iterator.hasNext()) {
                Map.Entry<String, UploadModel> entry = iterator.next();
                UploadModel value = entry.getValue();
                modelsToUpload.add(value);
            }

            // An empty cache creates no Uploader, so the field keeps its previous instance for the
            // next tick's isRunning check.
            if (modelsToUpload.size() > 0) {
                // start upload
                upload( modelsToUpload );
            }

        }

    }


    /**
     * This function starts the uploading process
     */
    private void upload( ArrayList<UploadModel>models ) {

        // Each call replaces the previous Uploader, and the next tick's isRunning check reads this
        // field.
        uploader = new Uploader( context , models)   ;
        uploader.setParams( mConf.getParams() );
        uploader.setUrl( mConf.getUrl() );

        uploader.setOnUploadListener(onUploadListener);
        uploader.run();

    }

    /**
     * Rebuilds the upload queue from the cached files
     */
    private void updateData() {

        Hashtable<String, byte[]> files = cache.getFiles();


        // Getting Iterator from Set
        Iterator<Map.Entry<String, byte[]>> iterator = files.entrySet().iterator();
        // Cleared after the cache snapshot is taken and before refilling, so the map mirrors
        // exactly what getFiles returned.
        uploadQueue.clear();

        // Iterate the data
        while (iterator.hasNext()) {

            Map.Entry<String, byte[]> entry = iterator.next();

            String key = entry.getKey();  // get en entry
            byte[] value = entry.getValue(); // get file data

            UploadModel um = new UploadModel(key, value);
            uploadQueue.put(key, um);

        }

    }


    public MIAMediaConf getmConf() {
        return mConf;
    }

    /**
     * Takes effect on the next upload, because params and URL are read only when an Uploader is
     * built.
     */
    public void setmConf(MIAMediaConf conf) {
        this.mConf = conf;
    }

}
