/*
 * Keeps a folder of cached byte files for one id on device storage chosen at construction. Writes
 * go through CacheAllocator and asynchronous reads through CacheRetriever; both call back, on a
 * background thread, into updateContentOfFile and the synchronous path of getContent. A
 * synchronous read that misses tries to copy a bundled asset named after the id. warmUpContents
 * replaces contents with files fetched by FileUtils.downloadFileAndUnzip and reports the outcome
 * to an optional Cacheable.
 */
package com.zentetix.framework.cache;

import android.content.Context;
import android.content.res.AssetManager;

import com.zentetix.framework.R;
import com.zentetix.framework.core.SettingsModel;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.storage.SimpleStorage;
import com.zentetix.framework.storage.Storage;
import com.zentetix.framework.storage.helpers.OrderType;
import com.zentetix.framework.utils.FileUtils;
import com.zentetix.framework.utils.Utils;

import java.io.File;
import java.util.List;
import java.util.StringTokenizer;

public class MIAOfflineCache {
    /**
     * Folder prefix under the storage root. External storage is used only when the version check
     * allows it and it is writable, and then gets a trailing separator; internal storage gets
     * none. For app name "App" and id "x", the cache folder is "App/x" externally and "Appx"
     * internally.
     */
    private final String baseFolder;

    private String id;
    private Context context;
    private Storage storage;

    public MIAOfflineCache(Context context, String id) {
        this.context = context;
        this.id = id;

        if (!Utils.isVersionUnsafeForExternalStorage() &&
                SimpleStorage.isExternalStorageWritable()) {
            storage = SimpleStorage.getExternalStorage();
        } else {
            storage = SimpleStorage.getInternalStorage(this.context);
        }

        //check for base folder

        baseFolder = (!Utils.isVersionUnsafeForExternalStorage() &&
                SimpleStorage.isExternalStorageWritable() ?
                this.context.getResources().getString(R.string.app_name) + File.separator
                : this.context.getResources().getString(R.string.app_name));

        // Makes sure the cache folder exists before any read or write.
        storage.createDirectory(baseFolder + id);
    }

    public String getId() {
        return id;
    }

    //region write content
    public void setContent(byte[] data, String contentId) {
        // Returns at once while the write runs on a background thread, so an immediate read may
        // not see it yet.
        CacheAllocator cacheAllocator = new CacheAllocator(data, contentId);
        cacheAllocator.execute(this);
    }

    public void updateContentOfFile(byte[] data, String contentId) {
        if (storage.isFileExist(baseFolder + id, contentId)) {
            storage.deleteFile(baseFolder + id, contentId);
        }

        storage.createFile(baseFolder + id, contentId, data);
    }
    //endregion

    //region retrieve content
    public byte[] getContent(String contentId, Cacheable... cacheable) {
        CacheRetriever cacheRetriever;

        byte[] data = null;

        // Exactly one non-null Cacheable selects the asynchronous path: null is returned at once
        // and the bytes arrive through onDataRetrieved. Zero, several or a null Cacheable read
        // synchronously.
        if (cacheable != null &&
                cacheable.length == 1 &&
                cacheable[0] != null) {
            cacheRetriever = new CacheRetriever(contentId, cacheable[0]);
            cacheRetriever.execute(this);
        } else {
            Logger.onChannel(Channel.DEBUG, "# have i a folder named " + baseFolder + id + " with a file named " + contentId + " ?");

            if (storage.isFileExist(baseFolder + id, contentId)) {//direct load from cache
                Logger.onChannel(Channel.DEBUG, "# i already have that cached data! 1");
                data = storage.readFile(baseFolder + id, contentId);
                Logger.onChannel(Channel.DEBUG, "# returned " + (data != null ? data.length : 0) + " bytes from cache. 2");
            } else {//try from internal warm cached content
                Logger.onChannel(Channel.DEBUG, "# trying to retrieve data from assets.");
                // Whether the copy worked is learned only through the second existence check
                // below.
                warmUpFromAssets(id);
            }

            // Runs after a cache miss and also when the first read returned null. A still-missing
            // file leaves data null.
            if (data == null &&
                    storage.isFileExist(baseFolder + id, contentId)) {
                Logger.onChannel(Channel.DEBUG, "# i already have that cached data! 2");
                data = storage.readFile(baseFolder + id, contentId);
                Logger.onChannel(Channel.DEBUG, "# returned " + (data != null ? data.length : 0) + " bytes from cache. 2");
            }

            Logger.onChannel(Channel.DEBUG, "# size of cached data is : " + (data != null ? data.length : 0));
        }

        return data;
    }

    //endregion

    //region status methods
    public String getPath(String contentId) {
        if (storage.isFileExist(baseFolder + id, contentId)) {
            return storage.getFile(baseFolder + id, contentId).getAbsolutePath();
        } else {
            return null;
        }
    }

    //endregion

    //region cache warming
    public void warmUpContents(String tempDirectory, String cacheDirectory, SettingsModel.OfflineCache offlineCache, Cacheable... cacheable) {
        // Downloads and unzips into baseFolder + tempDirectory before returning, so this blocks
        // the calling thread. Only an OK code counts as success.
        MIACacheError miaCacheError = FileUtils.downloadFileAndUnzip(storage, baseFolder + tempDirectory, offlineCache.getUrl());

        if (miaCacheError.getCodeValue() == MIACacheError.Code.OK) {
            // Empties baseFolder + id before the move, so old files are dropped before new ones
            // arrive. This clears the destination only when cacheDirectory equals id.
            flushContents();

            List<File> files = storage.getFiles(baseFolder + tempDirectory, OrderType.NAME);

            for (File file : files) {
                storage.move(file, baseFolder + cacheDirectory, file.getName());
            }

            storage.deleteDirectory(baseFolder + tempDirectory);

            if (cacheable != null &&
                    cacheable.length == 1 &&
                    cacheable[0] != null) {
                cacheable[0].onWarmed(Cacheable.Result.CORRECTLY_EXTERNALLY);
            }
        } else {
            // On failure the temp folder is emptied, the cached contents stay, and ERROR is reported.
            storage.createDirectory(baseFolder + tempDirectory, true);

            if (cacheable != null &&
                    cacheable.length == 1 &&
                    cacheable[0] != null) {
                cacheable[0].onWarmed(Cacheable.Result.ERROR);
            }
        }
    }

    /**
     * Scans the top level of the app's assets for a name equal to ids, ignoring case, that also
     * begins with the user_id string resource and splits at dots into exactly two parts, service
     * and channel. The first such asset is copied and the copy result returned. A listing failure
     * counts as no assets, and an error on one asset is printed while the scan goes on.
     */
    private boolean warmUpFromAssets(String ids, Cacheable... cacheable) {
        Logger.onChannel(Channel.DEBUG, "# warming up from assets.");

        AssetManager assetManager = context.getAssets();

        boolean found=false;

        String[] assets;
        try {
            assets = assetManager.list("");
        } catch (Exception e) {
            e.printStackTrace();
            assets = new String[]{};
        }

        Logger.onChannel(Channel.DEBUG, "# i have " + assets.length + " caches");

        for (String asset : assets) {
            Logger.onChannel(Channel.DEBUG, "# checking for cache : " + asset + "; it is equal to " + ids + " ?");
            try {
                if (asset.equalsIgnoreCase(ids) &&
                        asset.startsWith(context.getResources().getString(R.string.user_id))) {
                    StringTokenizer stringTokenizer = new StringTokenizer(asset, ".");
                    if (stringTokenizer.countTokens() == 2) {//{service},{channel}
                        String serviceId = stringTokenizer.nextToken();
                        String channelId = stringTokenizer.nextToken();

                        Logger.onChannel(Channel.DEBUG, "# found a channel locally: {" + serviceId + ", " + channelId + "}");

                        // Copied into baseFolder, not baseFolder + ids. onWarmed fires only after
                        // a successful copy and only when a single Cacheable was passed.
                        found = FileUtils.copyAssetTo(context, asset, storage, baseFolder);

                        if (found &&
                                cacheable != null &&
                                cacheable.length == 1 &&
                                cacheable[0] != null) {
                            cacheable[0].onWarmed(Cacheable.Result.CORRECTLY_INTERNALLY);
                        }

                        return found;
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return found;
    }
    //endregion


    //region flush content
    public void flushContents() {
        // Recreates this cache's folder empty, dropping every cached entry.
        storage.createDirectory(baseFolder + id, true);
    }
    //endregion
}
