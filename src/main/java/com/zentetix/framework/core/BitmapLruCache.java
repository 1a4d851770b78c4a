package com.zentetix.framework.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Two level bitmap cache: decoded drawables in a memory LRU cache sized in bytes, and the encoded
 * image bytes in a disk folder, one file per key.
 */
public class BitmapLruCache {

	private static final String DISK_CACHE_DIR = "bitmap_cache";

	private final Resources mResources;
	private final File mDiskCacheDir;
	private final LruCache<String, CacheableBitmapDrawable> mMemoryCache;

	/**
	 * Memory cache of one eighth of the heap; disk cache in the app's cache folder.
	 */
	public BitmapLruCache(Context context) {
		mResources = context.getResources();
		mDiskCacheDir = new File(context.getCacheDir(), DISK_CACHE_DIR);
		mDiskCacheDir.mkdirs();
		// The limit is in the unit sizeOf returns, bytes here: a 256 MB heap gives a 32 MB cache.
		mMemoryCache = new LruCache<String, CacheableBitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, CacheableBitmapDrawable value) {
				// Counts the decoded pixel bytes, e.g. a 100x100 ARGB_8888 bitmap counts 40000.
				return value.getBitmap().getByteCount();
			}
		};
	}

	/**
	 * @return the drawable held in memory for the key, or null
	 */
	public CacheableBitmapDrawable getFromMemoryCache(String key) {
		return mMemoryCache.get(key);
	}

	/**
	 * Looks in memory, then on disk; a disk hit is decoded with the given options and kept in memory.
	 * @return the drawable, or null when neither level holds the key
	 */
	public CacheableBitmapDrawable get(String key, BitmapFactory.Options decodeOpts) {
		CacheableBitmapDrawable result = mMemoryCache.get(key);
		if (result == null) {
			File file = getDiskFile(key);
			if (file.exists()) {
				result = decode(key, file, decodeOpts);
			}
		}
		return result;
	}

	/**
	 * Writes the stream to the disk cache, decodes it with the given options and keeps it in memory.
	 * @return the decoded drawable, or null when the data is not an image (nothing is then kept)
	 */
	public CacheableBitmapDrawable put(String key, InputStream inputStream, BitmapFactory.Options decodeOpts) {
		File file = getDiskFile(key);
		// Writing to a side file and renaming keeps a partly written stream from sitting under the
		// real name.
		File tmp = new File(file.getPath() + ".tmp");
		try {
			OutputStream os = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = inputStream.read(buffer)) != -1) {
					os.write(buffer, 0, read);
				}
			} finally {
				os.close();
				// The input stream is closed in every case, so callers must not reuse it.
				inputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			tmp.delete();
			return null;
		}
		// The old file is removed first so the renamed file takes its place.
		file.delete();
		tmp.renameTo(file);

		CacheableBitmapDrawable result = decode(key, file, decodeOpts);
		// Data that does not decode is not kept on disk, so a later get() will not find it.
		if (result == null) {
			file.delete();
		}
		return result;
	}

	/**
	 * Drops the key from memory and disk.
	 */
	public void remove(String key) {
		mMemoryCache.remove(key);
		getDiskFile(key).delete();
	}

	private CacheableBitmapDrawable decode(String key, File file, BitmapFactory.Options decodeOpts) {
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), decodeOpts);
		if (bitmap == null) {
			return null;
		}
		CacheableBitmapDrawable drawable = new CacheableBitmapDrawable(key, mResources, bitmap);
		mMemoryCache.put(key, drawable);
		return drawable;
	}

	private File getDiskFile(String key) {
		return new File(mDiskCacheDir, hash(key));
	}

	private static String hash(String key) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// %032x keeps leading zeros, so every file name is 32 hex characters long.
			return String.format("%032x", new BigInteger(1, md.digest(key.getBytes("UTF-8"))));
		} catch (NoSuchAlgorithmException | IOException e) {
			// Used when MD5 or UTF-8 is unavailable; distinct keys with equal hashCode then share
			// one file.
			return String.valueOf(key.hashCode());
		}
	}
}
