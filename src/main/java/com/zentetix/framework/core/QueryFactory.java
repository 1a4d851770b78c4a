package com.zentetix.framework.core;

/**
 * Names of the local tables that the detail screens read their offline copies from.
 */
public class QueryFactory {

	/**
	 * The table of the video gallery items ("videogallery" section): VideoDetailActivity stores the
	 * fetched video here (as "app_videos", see IDataBase.CREATE_GALLERY_VIDEOS_TABLE) and reads it
	 * back by uniqueid when offline.
	 */
	public static final String TABLE_NAME_VIDEO_GALLERIES = "app_videos";

}
