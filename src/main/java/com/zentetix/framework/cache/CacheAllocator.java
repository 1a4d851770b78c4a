/*
 * Background task that writes a byte array to a cache entry: doInBackground stores data under
 * contentId in the first MIAOfflineCache given to execute.
 */
package com.zentetix.framework.cache;

import android.os.AsyncTask;

public class CacheAllocator extends AsyncTask<MIAOfflineCache, Void, Void> {
    private String contentId;
    private byte[] data;

    public CacheAllocator(byte[] data, String contentId) {
        this.data = data;
        this.contentId = contentId;
    }

    @Override
    protected Void doInBackground(MIAOfflineCache... params) {
        try {
            // Any failure is only printed, and no result reaches the caller.
            params[0].updateContentOfFile(data, contentId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void param) {
        super.onPostExecute(param);
    }
}
