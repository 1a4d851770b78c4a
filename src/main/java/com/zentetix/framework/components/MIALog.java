package com.zentetix.framework.components;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

/**
 * Receptor names map to the private logging methods below by name.
 */
@Receptors({
        @Receptor({"log.hello", "logHello"}),
        @Receptor({"log.bye", "logBye"}),
        @Receptor({"log.string", "logString"})
})
/**
 * This class logs data on logcat to help js flow handling.
 */
public class MIALog extends MIABaseComponent {

    /**
     * The public empty constuctor
     */
    public MIALog(){

    }

    @Override
    public boolean hasUI() {
        return false;
    }


    /**
     *
     * Retain this component across configuration changes and mark it as ready.
     * @param savedInstanceState saved instance objects
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This component has no UI, so it is retained and marked ready immediately in onCreate.
        setRetainInstance(true);
        componentIsReady();
    }


    /**
     * Called when all components are ready.
     */
    @Override
    public void onComponentsReady() {
        super.onComponentsReady();
      }

    @Override
    public Object onMessageReceived(String uid, String method, Object sender) {
        return null;
    }

   /***************************
    RECEPTORS
    ***************************/

    /**
     * Log <<Hello>>.
     * @param sender The incoming objects
     */
    private void logHello(Object sender) {
        Logger.onChannel(Channel.DEBUG, "# MIALog : " + "Hello! Welcome in MIALog Component !");
    }

    /**
     * Log <<Bye>>.
     * @param sender The incoming objects
     */
    private void logBye(Object sender) {
        Logger.onChannel(Channel.DEBUG, "# MIALog : " + "Bye bye! See you soon !");
    }

    /**
     * Log the incoming sender.
     * @param sender The incoming objects
     */
    private void logString(Object sender) {
        // sender is joined as a string, so null logs as log "null".
        Logger.onChannel( Channel.DEBUG, "# MIALog : " + "log \"" + sender + "\"");
    }

}
