package com.zentetix.framework.cache;

import android.content.Context;

import com.zentetix.framework.core.SettingsModel;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

/**
 * The offline caches of one service: each channel is the cache named "{service}.{channel}",
 * opened on first use and kept until the service is finalized.
 */
public class MIAOfflineCacheService {

    private Context context;
    private String serviceId;
    private MIAOfflineCacheMap offlineCacheMap;

    public MIAOfflineCacheService(Context context, String serviceId) {
        this.context = context;
        this.serviceId = serviceId;
        this.offlineCacheMap = new MIAOfflineCacheMap();
    }

    /**
     * Path of the cached content of a channel, or null when the channel does not hold it. A miss
     * goes through the cache's own read once, which warms the channel from the bundled assets.
     */
    public String getPath(String channelId, String contentId) {
        MIAOfflineCache offlineCache = getCache(channelId);

        String path = offlineCache.getPath(contentId);

        if (path == null) {
            // The returned content is ignored; this call is made only so the cache fills the
            // channel before the path is asked again.
            offlineCache.getContent(contentId);
            path = offlineCache.getPath(contentId);
        }

        Logger.onChannel(Channel.DEBUG, "# offline cache " + offlineCache.getId() + " path of " + contentId + " : " + path);

        return path;
    }

    /**
     * Fills a channel with the contents of the zip at the offline cache's url (on the calling
     * thread): they are unpacked into a temp folder and replace the channel's contents only when
     * the whole download worked; the callback hears the result.
     */
    public void warmUp(String channelId, SettingsModel.OfflineCache offlineCache, Cacheable... cacheable) {
        MIAOfflineCache cache = getCache(channelId);

        // The temp folder id is the channel cache id with "_tmp" appended, for example
        // "news.feed_tmp".
        cache.warmUpContents(cache.getId() + "_tmp", cache.getId(), offlineCache, cacheable);
    }

    private MIAOfflineCache getCache(String channelId) {
        // For example, service "news" and channel "feed" give the cache id "news.feed".
        String id = serviceId + "." + channelId;

        if (!offlineCacheMap.exists(id)) {
            offlineCacheMap.add(new MIAOfflineCache(context, id));
        }

        return offlineCacheMap.get(id);
    }

    /**
     * Forgets the opened channels; the cached files stay on disk.
     */
    public void finalizeService() {
        // Channels used after this call open new cache objects over the same files.
        offlineCacheMap.create();
    }

}
