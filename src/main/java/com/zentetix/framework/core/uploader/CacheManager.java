package com.zentetix.framework.core.uploader;

import android.content.Context;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

/**
 * The files waiting to upload, kept as "{key}.dat" in the uploader's temp directory so they
 * survive until an upload succeeds.
 */
public class CacheManager {

    private static final String EXTENSION = ".dat";

    private PathManager pathManager;

    public CacheManager(Context context) {
        this.pathManager = PathManager.getInstance(context);
    }

    public boolean put(String key, byte[] data) {
        try {
            // A file for the same key is replaced. Missing folders are created.
            FileUtils.writeByteArrayToFile(new File(pathManager.getTempFile(key)), data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean remove(String key) {
        // False when the file was not there or could not be deleted.
        return new File(pathManager.getTempFile(key)).delete();
    }

    /**
     * @return every waiting file by key; a file that cannot be read is left out.
     */
    public Hashtable<String, byte[]> getFiles() {
        Hashtable<String, byte[]> files = new Hashtable<String, byte[]>();

        // listFiles gives null for a missing folder, which yields an empty table.
        File[] list = new File(pathManager.getTempDir()).listFiles();

        if (list != null) {
            for (File file : list) {
                if (file.isFile() && file.getName().endsWith(EXTENSION)) {
                    // The key is the name without ".dat", e.g. "photo_12.dat" gives "photo_12".
                    String key = file.getName().substring(0, file.getName().length() - EXTENSION.length());
                    try {
                        // Each file is read whole into memory.
                        files.put(key, FileUtils.readFileToByteArray(file));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return files;
    }

}
