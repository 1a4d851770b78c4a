/*
 * Background task that reads one cache entry and hands the bytes to a Cacheable on the main thread
 * through onPostExecute.
 */
package com.zentetix.framework.cache;

import android.os.AsyncTask;

public class CacheRetriever extends AsyncTask<MIAOfflineCache, Void, Void> {
    private String contentId;
    private byte[] data;
    private Cacheable cacheable;

    public CacheRetriever(String contentId,
                          Cacheable cacheable) {
        this.contentId = contentId;
        this.cacheable = cacheable;
    }

    @Override
    protected Void doInBackground(MIAOfflineCache... params) {
        try {
            // Called without a Cacheable, so getContent takes its synchronous path instead of
            // starting another task. A failure passes null to the callback.
            data = params[0].getContent(contentId);
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void param) {
        super.onPostExecute(param);

        if (cacheable != null)
            cacheable.onDataRetrieved(data);
    }

}
