/*
 * Each call builds a new storage object. isExternalStorageWritable makes a fresh ExternalStorage
 * only to ask it.
 */
package com.zentetix.framework.storage;

import android.content.Context;

/**
 * Entry point to the disk storages.
 */
public class SimpleStorage {

	public enum StorageType {
		INTERNAL, EXTERNAL
	}

	public static ExternalStorage getExternalStorage() {
		return new ExternalStorage();
	}

	public static InternalStorage getInternalStorage(Context context) {
		return new InternalStorage(context);
	}

	public static boolean isExternalStorageWritable() {
		return getExternalStorage().isWritable();
	}

}
