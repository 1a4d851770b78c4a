/*
 * File-backed JSON storage rooted in the app's private internal files directory.
 */
package com.zentetix.framework.objectstore;

import android.content.Context;

public class InternalFilesystemStorage extends FilesystemStorage{
    public InternalFilesystemStorage(Context context) {
        super(context.getFilesDir());
    }
}
