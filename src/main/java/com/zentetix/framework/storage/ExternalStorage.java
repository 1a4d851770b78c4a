/*
 * Resolves file and folder paths under the device's external storage root and reports whether that
 * storage is mounted for writing. The get methods simply delegate to the matching build methods.
 */
package com.zentetix.framework.storage;

import android.os.Environment;

import java.io.File;

public class ExternalStorage extends AbstractDiskStorage {
    
	/**
	 * Package-private, so only code in this package can create an instance.
	 */
	ExternalStorage() {
        super();
    }

    @Override
    public SimpleStorage.StorageType getStorageType() {
        return SimpleStorage.StorageType.EXTERNAL;
    }

    public boolean isWritable() {
        String state = Environment.getExternalStorageState();
        // Any state other than MEDIA_MOUNTED, including a read-only mount, yields false.
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    @Override
    public String buildAbsolutePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    @Override
    public String buildPath(String directoryName) {
        String absolutePath = buildAbsolutePath();
        return absolutePath + File.separator + directoryName;
    }

    @Override
    public String buildPath(String directoryName, String fileName) {
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Example: directory "cache" and file "a.bin" give the root plus "/cache/a.bin". The names
        // are joined as given, with no separator checks.
        return rootPath + File.separator + directoryName + File.separator + fileName;
    }

    @Override
    public String getAbsolutePath() {
        return buildAbsolutePath();
    }

    @Override
    public String getPath(String directoryName) {
        return buildPath(directoryName);
    }

    @Override
    public String getPath(String directoryName, String fileName) {
        return buildPath(directoryName, fileName);
    }

}
