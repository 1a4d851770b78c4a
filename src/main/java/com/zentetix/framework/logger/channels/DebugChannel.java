/*
 * Writes log text to the platform debug log, tagged with the app name resource, but only when the
 * is_debug resource reads "true" in any letter case; null text or a null context is dropped.
 */
package com.zentetix.framework.logger.channels;

import android.content.Context;
import android.util.Log;

import com.zentetix.framework.R;

public class DebugChannel extends BaseChannel{

    private static DebugChannel instance;

    public static DebugChannel getInstance(){
        if(instance == null){
            instance = new DebugChannel();
        }

        return instance;
    }

    @Override
    public void log(Context context, String text) {
        // WRITE THE LOG ONLY IN DEBUG MODE
        if(text != null && context != null && context.getResources().getString(R.string.is_debug).equalsIgnoreCase("true")) {
            Log.d(context.getResources().getString(R.string.app_name), text);
        }
    }
}
