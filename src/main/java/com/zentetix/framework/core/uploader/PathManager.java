/*
 * A single lazily created instance picks a base directory once and builds temporary paths beneath
 * it. The base is under external storage when that is mounted, and otherwise the app's internal
 * files directory. getTempDir makes sure a tmp subfolder exists, and getTempFile places a name
 * with a .dat suffix inside that folder.
 */
package com.zentetix.framework.core.uploader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class PathManager {
	
	
	public Context ctx = null;
	
		
	/**
	 * Created on the first getInstance call and then kept, so later calls ignore their Context
	 * argument.
	 */
	public static PathManager instance = null;
	
	private String basedir =  "";
	
	private PathManager(Context ctx) {
		this.ctx  = ctx;

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            File d = Environment.getExternalStorageDirectory();
            // For example, package a.b gives <external root>/Android/data/a.b.
            basedir = d.getAbsolutePath() + "/Android/data/" + ctx.getPackageName() ;
        } else {
            // Load another directory, probably local memory
        	File c = ctx.getFilesDir();
        	basedir = c.getAbsolutePath();
        }

		
	
	}
	
	public String getTempDir() {
		String folderPath =  basedir + "/tmp/";
		File home = new File(folderPath);
		if (!home.exists()) {
			home.mkdirs();
		}
		return home.getAbsolutePath() ;
	}
	
    public String getTempFile(String name) {

        String folderPath =  getTempDir();
        File home = new File(folderPath);
        if (!home.exists()) {
            home.mkdirs();
        }
        // For the name "x" this returns <basedir>/tmp/x.dat; the existence check repeats the one
        // in getTempDir.
        return home.getAbsolutePath()   + "/" + name + ".dat";

    }
	
	public static PathManager getInstance(Context ctx) {
		if (instance == null) {
			instance = new PathManager(ctx);					
		}
		return  instance;
	}

}
