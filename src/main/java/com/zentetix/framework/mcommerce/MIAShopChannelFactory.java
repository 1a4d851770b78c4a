package com.zentetix.framework.mcommerce;

import java.util.ArrayList;

/**
 * Holds the registered cart channels in insertion order. Lookups are a linear scan by ID, ignoring
 * case.
 */
public class MIAShopChannelFactory {

    public static final String kTestCartChannel = "testChannel";
    /*
    * here all the cartChannels will be added upon creations
     */
    private ArrayList<MIAShopCartChannel> channels;

    public MIAShopChannelFactory() {
        if (channels == null) {
            channels = new ArrayList<MIAShopCartChannel>();
        }
    }

    /**
     * This creates a new register into the channels, based on the key offered
     *
     * @param channelKey
     */
    public void registerNewChannelWithKey(String channelKey) {
        // Duplicates are not rejected; later entries with the same key are never returned by
        // cartChannelFromKey.
        channels.add(new MIAShopCartChannel(channelKey));
    }

    /**
     * returns the MIAShopCartChannel defined with the key introduced. If not existent then returns null
     *
     * @param cartChannelKey
     * @return
     */
    public MIAShopCartChannel cartChannelFromKey(String cartChannelKey) {
        // Channels with a null ID are skipped. A null key matches nothing, because
        // equalsIgnoreCase(null) returns false.
        for (MIAShopCartChannel channel : channels) {
            if (channel.getChannelID() != null && channel.getChannelID().equalsIgnoreCase(cartChannelKey))
                return channel;
        }
        return null;
    }

    /**
     * Removes the given channel; null or an unregistered channel changes nothing.
     *
     * @param channel
     */
    public void removeChannel(MIAShopCartChannel channel) {
        channels.remove(channel);
    }


}
