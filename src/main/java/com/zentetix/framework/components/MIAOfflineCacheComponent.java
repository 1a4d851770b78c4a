/*
 * Non-UI component that maps the current context value to an offline cache path. It reads the
 * channel name from args once in onCreate. On emitUrl or getValue, it asks mia.context for its
 * value and looks up the path for that channel and value.
 */
package com.zentetix.framework.components;

import android.os.Bundle;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.services.MIAServiceLocator;

public class MIAOfflineCacheComponent extends MIABaseComponent {

    /**
     * Read once in onCreate and reused for every lookup.
     */
    private String offline_cache_channel = "";

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        offline_cache_channel = getComponent().optJSONObject("args").optString("offline_cache_channel");
        componentIsReady();
    }

    @Override
    public void onComponentsReady() {

    }

    @Override
    public Object onMessageReceived(String componentId, String componentName, Object message) {


        String path = null;

        MessageModel request = new MessageModel();

        if (message instanceof MessageModel) {
            request = (MessageModel) message;
        }

        // The components that show a URL (web_view) ask their target with "getValue".
        if (request.getTrigger_event().compareToIgnoreCase("emitUrl") == 0 || request.getTrigger_event().compareToIgnoreCase("getValue") == 0) {

            MessageModel getValue = new MessageModel(null, null, "getValue");
            Object ret = getDispatcher().dispatchMessageByComponentName("mia.context", getValue);

            // The reply is logged on the debug channel whether or not it can be used.
            Logger.onChannel(Channel.DEBUG, "# returning " + ret + " from mia.offlinecache");

            // Only a String reply is mapped to a path; any other event or reply returns null.
            if (ret != null) {
                if (ret instanceof String) {
                    String value = (String) ret;
                    path = MIAServiceLocator.getInstance(getContext()).getMIAOfflineCacheService().getPath(offline_cache_channel, value);
                }
            }
        }


        return path;
    }
}
