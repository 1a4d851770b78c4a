package com.zentetix.framework.core;

import android.net.Uri;

import com.zentetix.framework.MIABundle;
import com.zentetix.framework.R;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

import java.io.File;

/**
 * Utility to calculate the urls that are used to communicate with the network. 
 * All urls are concentrated here.
 */

public class UrlsFactory {

	private static String SERVER_LOG_URL = "http://api.vendor.example/v2/storelog.php";
	private static String BASE_SETTINGS_URL = "http://api.vendor.example/v2/getsettings.php";

	private static String ZENTETIX_BASE_URL = "http://appman.vendor.example";	
	private static String FONTS_URL = ZENTETIX_BASE_URL + "/fonts_android.zip";

	private static String NEWS_BASE_LOCATION_URL = "http://api.vendor.example/v2/getnews.php";
	private static String USER_ACTIONS_BASE_URL = "https://api.vendor.example/v2/comments/";
	
	
	
	private static String USER_GET_COMMENTS_URL = USER_ACTIONS_BASE_URL
			+ "getcomments.php";
	private static String USER_POST_COMMENTS_URL = USER_ACTIONS_BASE_URL
			+ "/postcomment.php";
	private static String REGISTER_POINTS_URL = "https://api.vendor.example/v2/registerpoints.php";

	private static String ROOMS_BASE_URL = "http://api.vendor.example/v2/bbliverate/";
	private static String TILES_URL = "https://api.vendor.example/v2/gettileboard.php";
	private static String LOYALTY_MANAGER_URL = "http://api.vendor.example/v2/loyalty/loyaltymanager.php";
	private static String ROOMS_RESERVE_URL = "https://bbliverate.com/apibe/bookReservation.php";

	/**
	 * Return the web site base url.
	 * 
	 * @return
	 */
	public static String getZentetixBaseUrl() {
		return ZENTETIX_BASE_URL;
	}

	/**
	 * Whether the url goes to one of the app's own servers (the api's or the login's host), the
	 * only ones that the user token may be sent to.
	 */
	public static boolean isOwnServer(String url) {
		String host = Uri.parse(url).getHost();
		return host != null && (host.equalsIgnoreCase(Uri.parse(BASE_SETTINGS_URL).getHost())
				|| host.equalsIgnoreCase(Uri.parse(IApis.URL_LOGIN).getHost()));
	}

	/**
	 * Return the content of the board for mainpage.
	 * 
	 * @return
	 */
	public static String getTilesUrl(String user_id, String token, String ccode) {
		return TILES_URL + "?userid=" + user_id + "&token=" + token + "&ccode="
				+ ccode;
	}

	/**
	 * Return root base url for hotel booking.
	 * 
	 * @return
	 */
	public static String getRoomBaseUrl() {
		return ROOMS_BASE_URL;
	}

	/**
	 * Return loyalty manager url,
	 * 
	 * @return
	 */
	public static String getLoyaltyManagerUrl() {
		return LOYALTY_MANAGER_URL;
	}

	public static String getRoomReserveUrl() {
		return ROOMS_RESERVE_URL;
	}

	public static String getServerLog() {
		return SERVER_LOG_URL;
	}

	/**
	 * Compose the CDN url for the image.
	 * 
	 * @param image
	 *            image name
	 * @param width_d
	 *            requested width
	 * @param height_d
	 *            requested height
	 * @return the full url of the requested image
	 */
	public static String getCdnUrl(String image, int width_d, int height_d) {

		String width = "0";

		try {
			width = String.valueOf(width_d);
		} catch (Exception e) {
		}

		String height = "0";

		try {
			height = String.valueOf(height_d);
		} catch (Exception e) {
		}

		if (width.equalsIgnoreCase("0") == false
				&& height.equalsIgnoreCase("0") == true) {
			height = width;
		}

		if (width.equalsIgnoreCase("0") == true
				&& height.equalsIgnoreCase("0") == false) {
			width = height;
		}

		if (width.equalsIgnoreCase("0") == true
				&& height.equalsIgnoreCase("0") == true) {

			width = "1024";
			height = width;

		}

		String cdnUrl = IPConstants.getKeySafely("base_cdn")
				+ MIABundle
						.getInstance()
						.getApplicationContext()
						.getResources()
						.getString(
								com.zentetix.framework.R.string.user_id)
				+ File.separator + (width + "x" + height) + File.separator
				+ image;

		Logger.onChannel(Channel.DEBUG,
				"# CDN URL : " + cdnUrl);

		return cdnUrl;
	}

	/**
	 * Return the url for points registration process.
	 * 
	 * @param token
	 *            user token
	 * @param userid
	 *            user id
	 * @param message
	 *            message to be put in the log
	 * @param actionid
	 *            point acquired login
	 * @param value
	 *            points
	 * @return
	 */
	public static String getRegisterPoints(String token, String userid,
			String message, String actionid, String value) {
		return REGISTER_POINTS_URL + "?token=" + token + "&userid=" + userid
				+ "&message=" + message + "&action=" + actionid + "&value="
				+ value;
	}

	/**
	 * Return the url to ask the server for the comments for a specific entity.
	 * 
	 * @param userid
	 *            user id
	 * @param section
	 *            section id
	 * @param instance
	 *            instance id
	 * @param contentid
	 *            content id
	 * @param token
	 *            the user token
	 * @param limit
	 *            the last n comments to fetch
	 * @return the url
	 */
	@SuppressWarnings("all")
	public static String getUserComments(String userid, String section,
			String instance, String contentid, String token, String limit) {

		String url = USER_GET_COMMENTS_URL + "?userid=" + userid + "&section="
				+ section + "&instance=" + instance + "&contentid=" + contentid
				+ "&token=" + token;

		if (limit.length() > 0) {
			url += ("&limit=" + limit);
		}

		return url;
	}

	/**
	 * Return the post user comment url.
	 * 
	 * @return
	 */

	public static String getPostUserComments() {
		return USER_POST_COMMENTS_URL;
	}

	/**
	 * Return the url to ask the server for the recipient.
	 * 
	 * @param user_id
	 *            id of the user
	 * @param token
	 *            the user token
	 * @param section_id
	 *            section id
	 * @param content_id
	 *            content id
	 * @param unique_id
	 *            unique id
	 * @return the url
	 */
	@SuppressWarnings("all")
	public static String getUserRecipient(String user_id, String token,
			String section_id, String content_id, String unique_id) {
		return USER_POST_COMMENTS_URL + "?userid=" + user_id + "&section="
				+ section_id + "&task=get_recipient&token=" + token + "&uniqid="
				+ unique_id + "&contentid=" + content_id;
	}

	/**
	 * Return the url to ask the server for the news of a location.
	 * 
	 * @param userid
	 *            user id
	 * @return the url
	 */
	public static String getNewsLocationUrl(String userid) {
		return NEWS_BASE_LOCATION_URL
				+ "?userid="
				+ userid
				+ "&location_id=4fd89b7901855&filter_type=locations";
	}

	/**
	 * Return the url to ask the server for setting synchro.
	 * 
	 * @param userid
	 *            the user id
	 * @param timestamp
	 *            time stamp
	 * @param density
	 *            device density
	 * @param version_code
	 *            application version code
	 * @return the url
	 */
	@SuppressWarnings("all")
	public static String getSettingsUpdateUrl(String userid, long timestamp,
			String density, String version_code) {

		String url = BASE_SETTINGS_URL + "?userid=" + userid + "&dbtimestamp="
				+ timestamp + "&platform=Android&app_version=" + "3"
				+ "&density=" + density + "&version_code=" + version_code;

		return url;
	}

	/**
	 * Return the url of the fonts archive.
	 * 
	 * @return the url
	 */
	public static String getFontsUrl() {
		return FONTS_URL;
	}

}
