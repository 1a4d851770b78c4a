/*
 * Shows the detail of one video gallery item. onCreate reads the item id from the intent, builds
 * the request URL and starts VideoDetailTask. Online, the task parses the server reply into
 * detailMap and productMap and saves it to the local database. Offline, it reads the row back from
 * the video gallery table. In either case it then posts onCreateContentView to the UI thread,
 * which styles the detail box from IPConstants settings and loads the HTML text, picture, share,
 * favourite and comment controls. onDestroy cancels running tasks, and onStart and onStop open and
 * close the Flurry session.
 */
package com.zentetix.framework.core;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;
import com.zentetix.framework.R;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.social.SharePanel;
import com.zentetix.framework.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoDetailActivity extends PayPalPaymentActivity
{

	/**
	 * These are filled from detailMap in onCreateContentView. mId is the uniqueid used for
	 * favourites, mUrl is the videourl opened when the picture is tapped, and mTitle is the name,
	 * upper-cased when that setting is on.
	 */
	private String mId;
	private String mTitle;
	private String mUrl;
	private String mImage;
	private DownloadImagesTaskVideo downloadImageTask;
	private UserCommentsView comments_view;
	/**
	 * This stays empty unless the intent carries an id, and it is also the content id given to the
	 * comments view and UserCommentsActivity.
	 */
	private String video_uniqueid = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		detailView = setContentView(R.layout.video_details_view_layout2, R.id.video_main_scroll_container);
		setScrollView();

		if (getIntent().hasExtra("id"))
		{
			video_uniqueid = getIntent().getStringExtra("id");

		}
		// This check follows the "id" check, so when both extras are present "uniqueid" wins.
		if (getIntent().hasExtra("uniqueid"))
		{
			video_uniqueid = getIntent().getStringExtra("uniqueid");
		}
		// Without an id, no request starts here.
		if (Utils.isNotEmpty(video_uniqueid))
		{
			showProgressDialog();
			// The scroll view stays hidden until a successful onCreateContentView makes it visible
			// again.
			mScrollView.setVisibility(View.GONE);

			mVideoDetailTask = new VideoDetailTask(video_uniqueid, true);

			// setupRequest returns null when the intent has from_favorite with a value other than
			// yes, and that null is what gets stored and run.
			String url = mVideoDetailTask.setupRequest();

			mAppPreference.putString("detail_view_url", url);

			mVideoDetailTask.run(url);
		}
		// The background colour is applied whether or not a request was started.
		if (findViewById(R.id.video_main_scroll_container) != null)
		{
			findViewById(R.id.video_main_scroll_container).setBackgroundColor(
					ColorParser.parseColor(IPConstants.getKeySafely("app_std_detail_scrollview_bg_color")));
		}
	}

	@Override
	public void onCreateContentView()
	{

		// This runs on the UI thread after the task has filled detailMap, and the final locals are
		// captured by the share click listener below.
		final String address = detailMap.get("address");
		final String alias = detailMap.get("alias");
		String category = detailMap.get("category");
		final String category_id = detailMap.get("category_id");
		final String category_info = detailMap.get("category_info");
		final String city = detailMap.get("city");
		final String color = detailMap.get("color");
		String cover_gallery = detailMap.get("cover_gallery");
		String default_location = detailMap.get("default_location");
		final String gallerypreview = detailMap.get("gallerypreview");
		final String icon = detailMap.get("icon");
		final String email1 = detailMap.get("email1");
		final String email2 = detailMap.get("email2");
		final String image = detailMap.get("image");
		final String image_height = detailMap.get("image_height");
		final String image_width = detailMap.get("image_width");
		final String last_update = detailMap.get("last_update");
		final String lat = detailMap.get("lat");
		final String lng = detailMap.get("lng");

		String name = detailMap.get("name");
		final String title = detailMap.get("title");
		final String phone1 = detailMap.get("phone1");
		final String phone2 = detailMap.get("phone2");
		final String phone3 = detailMap.get("phone3");
		final String rating = detailMap.get("rating");
		final String social_feed = detailMap.get("social_feed");
		final String suggestions = detailMap.get("suggestions");
		final String text = detailMap.get("text");
		final String uniqueid = detailMap.get("uniqueid");
		final String zip = detailMap.get("zip");
		final String link_name_1 = detailMap.get("link_name_1");
		final String link_name_2 = detailMap.get("link_name_2");
		final String link_url_1 = Utils.urlBuilder(detailMap.get("link_url_1"));
		final String link_url_2 = Utils.urlBuilder(detailMap.get("link_url_2"));
		final String app_link_android = detailMap.get("app_link_android");
		final String url = Utils.urlBuilder(detailMap.get("url"));
		final String website = Utils.urlBuilder(detailMap.get("website"));

		int nav_title_color = ColorParser.parseColor(IPConstants.getKeySafely("app_navbar_icons_color"));
		// The name shows as navigation text when the logo setting is absent or equals NO in any
		// case.
		if ((!IPConstants.app_settings.containsKey("app_navbar_uses_logo"))
				|| (IPConstants.getKeySafely("app_navbar_uses_logo").compareToIgnoreCase("NO") == 0))
		{
			ableNavText(name, nav_title_color);
		}
		// This is assigned before the superclass call so the value is already set when that call
		// runs.
		scrollViewBottomPadResId = R.id.buy_now_view_pad;

		super.onCreateContentView();

		// Only NumberFormatException is caught, from parsing the numeric settings; it skips the
		// rest of this block, so the dialog is hidden but the scroll view is not made visible.
		try
		{
			if (IPConstants.app_settings.containsKey("app_custom_videogalleries_bg"))
			{
				bgContainer.loadImage(IPConstants.getKeySafely("app_custom_videogalleries_bg"), true, null);
			}
			mId = detailMap.get("uniqueid");
			mUrl = detailMap.get("videourl");
			mTitle = detailMap.get("name");
			mImage = detailMap.get("image");

			int margin_standard = 10;

			int border = 2;
			int cornerRadius = Integer.parseInt(IPConstants.getKeySafely("app_std_border_radius"));

			// Full-width boxes drop the side margin, border and rounded corners.
			if (IPConstants.getKeySafely("app_std_box_full_width").equalsIgnoreCase("yes"))
			{
				margin_standard = 0;
				border = 0;
				cornerRadius = 0;
			}
			int title_color;
			int box_border_color;
			int box_border_alpha;
			int box_bg_color;
			float box_bg_alpha;
			// Setting colors
			if (IPConstants.getKeySafely("app_std_title_color").equalsIgnoreCase("clear"))
			{
				title_color = Color.TRANSPARENT;

			}
			else
			{
				title_color = ColorParser.parseColor(IPConstants.getKeySafely("app_std_title_color"));
			}

			if (!IPConstants.getKeySafely("app_std_text_color").equalsIgnoreCase("clear"))
			{
				ColorParser.parseColor(IPConstants.getKeySafely("app_std_text_color"));
			}

			if (IPConstants.getKeySafely("app_std_box_border_color").equalsIgnoreCase("clear"))
			{
				box_border_color = Color.TRANSPARENT;

			}
			else
			{
				box_border_color = ColorParser.parseColor(IPConstants.getKeySafely("app_std_box_border_color"));
			}

			// Border alpha follows the same "clear" test as the border colour: 0 when clear,
			// otherwise 255, which is fully opaque.
			if (IPConstants.getKeySafely("app_std_box_border_color").equalsIgnoreCase("clear"))
			{
				box_border_alpha = 0;

			}
			else
			{
				box_border_alpha = 255;
			}

			if (IPConstants.getKeySafely("app_std_box_bg_color").equalsIgnoreCase("clear"))
			{
				box_bg_color = Color.TRANSPARENT;

			}
			else
			{
				box_bg_color = ColorParser.parseColor(IPConstants.getKeySafely("app_std_box_bg_color"));
			}

			// The setting is a fraction that is scaled to 0..255 and rounded, so 0.5 gives 127.5
			// and then 128; it stays a float until the cast in the drawable call.
			box_bg_alpha = Float.parseFloat(IPConstants.getKeySafely("app_std_box_bg_alpha"));
			box_bg_alpha = Math.round(box_bg_alpha * 255);

			LinearLayout detail_container = (LinearLayout) detailView.findViewById(R.id.detail_container);

			GradientDrawable lv_bg = CustomGradientDrawable.getShapedDrawable(cornerRadius, box_bg_color, box_border_color, (int) box_bg_alpha,
					box_border_alpha, border, null);
			detail_container.setBackgroundDrawable(lv_bg);

			TextView tv_title = (TextView) detailView.findViewById(R.id.name);
			tv_title.setTextColor(title_color);

			MIAWebView mText = (MIAWebView) detailView.findViewById(R.id.text);
			String htmlData;
			// A missing text becomes empty so the concatenation below cannot insert the word
			// "null".
			if (detailMap.get("text") == null)
			{
				htmlData = "";
			}
			else
			{
				htmlData = detailMap.get("text");
			}
			String fontType = "";
			if (IPConstants.app_settings.containsKey("app_std_text_box_font_android"))
			{
				// The size goes through Float.valueOf, so a setting of "14" writes
				// "font-size:14.0px"; a non-numeric size throws NumberFormatException into the
				// catch.
				fontType = "<style type='text/css'>@font-face {font-family: MyFont;src: url('file:"
						+ PathManager.getInstance(mContext).getFontsDir() + "/" + IPConstants.getKeySafely("app_std_text_box_font_android") + ".ttf')}"
						+ "body {font-family: MyFont;font-size:" + Float.valueOf(IPConstants.getKeySafely("app_std_text_box_size"))
						+ "px;}</style>";

			}
			String AwesomeFont = "<style type=\"text/css\">@font-face {font-family: FontAwesome;src: url(\"file:///android_asset/fonts/FontAwesome.otf\")}</style>";

			// The FontAwesome block is always added, and both style blocks go before the HTML
			// body.
			fontType +=     AwesomeFont;

			mText.loadDataWithBaseURL(null, fontType + htmlData, "text/html", "UTF-8",
					null);

			tv_title.setText(detailMap.get("name"));

			if (IPConstants.app_settings.containsKey("app_std_title_table_uppercase")
					&& IPConstants.getKeySafely("app_std_title_table_uppercase").equalsIgnoreCase("YES"))
			{
				// This overwrites the title set just above with the same "name" value upper-cased,
				// or with an empty string when it is null.
				tv_title.setText(mTitle != null ? mTitle.toUpperCase() : "");
			}

			if (IPConstants.app_settings.containsKey("app_std_title_box_font_android"))
			{
				Typeface tv_title_typeface = FontManager.getInstance(mContext)
						.getFont(IPConstants.getKeySafely("app_std_title_box_font_android"));
				tv_title.setTypeface(tv_title_typeface);
			}
			if (IPConstants.app_settings.containsKey("app_std_title_box_size"))
			{
				// The one-argument setTextSize reads the value in sp.
				tv_title.setTextSize(Float.valueOf(IPConstants.getKeySafely("app_std_title_box_size")));
			}

			LinearLayout.LayoutParams layoutParams_detail_view = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// The side margins are margin_standard and the top and bottom margins are 5, all in
			// pixels.
			layoutParams_detail_view.setMargins(margin_standard, 5, margin_standard, 5);
			detail_container.setLayoutParams(layoutParams_detail_view);

			LinearLayout pLayout = (LinearLayout) detailView.findViewById(R.id.id_progressBar);
			pLayout.setVisibility(View.GONE);
			widthDevice = getDeviceWidth();

			if (detailMap.get("image") != null && detailMap.get("image").length() > 0)
			{
				// The CDN path embeds the device width, so a width of 1080 requests base_cdn +
				// user_id + "/1080x0/" + image.
				String imageUrl = IPConstants.getKeySafely("base_cdn") + getResources().getString(R.string.user_id) + "/" + widthDevice + "x0/"
						+ detailMap.get("image");
				Glide.with(getContext()).load(imageUrl).centerCrop().crossFade().into((AppCompatImageView) findViewById(R.id.pic));
			}
			// The tap handler is set even when no image was loaded, and it opens mUrl after
			// Utils.urlBuilder.
			findViewById(R.id.pic).setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.urlBuilder(mUrl))));
				}
			});

			LinearLayout share_button = (LinearLayout) detailView.findViewById(R.id.share_button);
			ClickableLayout shareBtn = new ClickableLayout(getActivity(), "share");
			shareBtn.setTexts(IPConstants.getKeySafely("icon_share"), R.string.std_link_share);

			shareBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The share URL is the first non-null of url, link_url_1, link_url_2 and
					// website, falling back to app_link_android. The name is the first non-null of
					// name, title and link_name_1, falling back to link_name_2.
					String share_url = (url != null) ? url : ((link_url_1 != null) ? link_url_1 : ((link_url_2 != null) ? link_url_2
							: ((website != null) ? website : app_link_android)));
					String share_name = (name != null) ? name : ((title != null) ? title : ((link_name_1 != null) ? link_name_1 : link_name_2));

					HashMap<String, Object> shareInfo = new HashMap<String, Object>();

					// Optional keys are added only when they are non-null, but contentId is put
					// unconditionally, so it can hold null.
					if (uniqueid != null)
					{
						shareInfo.put("Id", uniqueid);
					}
					if (share_url != null)
					{
						shareInfo.put("Url", share_url);
					}
					if (share_name != null)
					{
						shareInfo.put("Title", share_name);
					}
					if (address != null)
					{
						shareInfo.put("Description", address);
					}
					if (image != null)
					{
						shareInfo.put("Image", image);
					}
					if (adMap != null)
					{
						shareInfo.put("adMap", adMap);
					}
					shareInfo.put("sectionId", "videogallery");
					shareInfo.put("contentId", uniqueid);
					// A fresh SharePanel is built and filled on every tap.
					sharePanel = new SharePanel(VideoDetailActivity.this);
					sharePanel.updateContents(shareInfo);
					sharePanel.open();
				}

			});

			share_button.addView(shareBtn);

			LinearLayout favorites_layout = (LinearLayout) detailView.findViewById(R.id.add_favorites_button);
			// The add button is hidden when the item is already a favourite or the screen was
			// opened from favourites.
			if (mDatabaseHelper.isFavoriteExist(mId, "videogallery") || Utils.hasBundleValue(getIntent(), "from_favorite"))
			{
				favorites_layout.setVisibility(View.GONE);
			}
			else
			{
				addFavouriteBtn = new ClickableLayout(getActivity(), "favorites");
				addFavouriteBtn.setTexts(IPConstants.getKeySafely("icon_star"), R.string.std_link_add_favorites);
				addFavouriteBtn.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{

						// If addFavorites returns false, the "already in favourites" toast shows.
						boolean fav_result = mDatabaseHelper.addFavorites(mId, "videogallery");
						if (fav_result)
						{
							addedToFavToast();
						}
						else
						{
							existedInFavToast();
						}
					}

				});
				favorites_layout.addView(addFavouriteBtn);
			}

			hideProgressDialog();
			mScrollView.setVisibility(View.VISIBLE);
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
			hideProgressDialog();
		}

		// This setup sits after the try, so it runs even when a setting failed to parse. comments
		// is filled by getComments only in the online branch of the task.
		comments_view = (UserCommentsView) findViewById(R.id.comments);

		comments_view.setActivity(this);
		comments_view.setContent_id(video_uniqueid);
		comments_view.setSection_id("gallery_videos");
		comments_view.setInstance("0");
		comments_view.setUser_id(getResources().getString(R.string.user_id));
		comments_view.init();
		comments_view.setOnViewClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent inte = new Intent(mContext,UserCommentsActivity.class);
				inte.putExtra(UserCommentsActivity.SECTION_ID,"gallery_videos");
				inte.putExtra(UserCommentsActivity.CONTENT_ID,video_uniqueid);
				startActivity(inte);
			}
		});
		// This opens the same screen as the view click but also asks UserCommentsActivity to show
		// the keyboard.
		comments_view.setOnCommentClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent inte = new Intent(mContext,UserCommentsActivity.class);
				inte.putExtra(UserCommentsActivity.SECTION_ID,"gallery_videos");
				inte.putExtra(UserCommentsActivity.CONTENT_ID,video_uniqueid);
				inte.putExtra(UserCommentsActivity.SHOW_KEYBOARD,"true");
				startActivity(inte);
			}
		});
		comments_view.setComments(comments);

	}

	/**
	 * Loads one video by uniqueid: setupRequest builds the URL, and doInBackground fills the
	 * activity's detailMap and productMap before posting the UI build.
	 */
	private class VideoDetailTask extends AsyncTask
	{
		/**
		 * This shadows the activity field and holds the id given to the constructor.
		 */
		private String video_uniqueid = "";

		VideoDetailTask(String uniqueID, boolean showProgressBar)
		{
			super(VideoDetailActivity.this.getActivity(), false);
			video_uniqueid = uniqueID;
		}

		@Override
		protected Void doInBackground(String... urls)
		{
			Logger.onChannel(Channel.DEBUG, "# DETAIL URL: " + urls[0]);
			if (haveNet)
			{
				MultiProductObject videoData = parseJSONWithMultiProducts(queryRESTurl(getActivity(), urls[0], offlineBody, loadingDialog));
				// Both maps are recreated before parsing, so earlier data is dropped. If the data
				// array comes back empty, detailMap stays empty and onPostExecute shows the
				// offline view.
				detailMap = new ConcurrentHashMap<String, String>();
				productMap = new ConcurrentHashMap<String, String>();

				if (videoData != null && videoData.getDataArray().size() > 0)
				{
					try
					{
						// Only the first element of each array is copied. If copying products
						// fails, the exception is printed and detailMap keeps the data already
						// copied.
						detailMap.putAll((Map) videoData.getDataArray().get(0));
						productMap.putAll((Map) videoData.getProductsArray().get(0));

					}

					catch (Exception e)
					{
						e.printStackTrace();
					}
					// The comments are parsed before the UI is built, so setComments in
					// onCreateContentView sees them.
					String comments_json = detailMap.get("comments");
					getComments(comments_json);
					// onCreateContentView touches views, so it is posted to the UI thread while
					// the database write continues here.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							onCreateContentView();
						}
					});

					mDatabaseHelper.createOrUpdate(videoData.getDataArray(), mGalleryImages, "app_videos", "yes");
				}

			}
			else
			{
				// offline: read the video from the local database
				if (Utils.isNotEmpty(video_uniqueid))
				{
					// Offline, the row is read from the local video gallery table, and productMap
					// stays empty.
					Cursor c = mDatabaseHelper.getDetailByUniqueId(QueryFactory.TABLE_NAME_VIDEO_GALLERIES, video_uniqueid);
					if (c != null)
					{
						if (c.getCount() > 0)
						{
							c.moveToFirst();

							CopyOnWriteArrayList<ConcurrentHashMap<String, String>> videoData = converter(c);

							detailMap = new ConcurrentHashMap<String, String>();

							productMap = new ConcurrentHashMap<String, String>();

							if (videoData.size() > 0)
							{
								// detailMap is replaced by the first converted row.
								detailMap = videoData.get(0);
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										onCreateContentView();
									}
								});
							}

						}
						// The cursor goes to Utils.manageCursor whether or not it had rows.
						Utils.manageCursor(c);
					}

				}

			}

			return null;
		}

		@Override
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> arg0)
		{

		}

		@Override
		protected void onPostExecute(Void unusedresult)
		{
			super.onPostExecute(unusedresult);
			// A null or empty detailMap means neither branch produced content.
			if (detailMap == null || detailMap.isEmpty())
			{
				hideProgressDialog();
				// As on a failed download, the "not available" text shows in place of the detail.
				if (offlineBody != null)
				{
					offlineBody.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public String setupRequest()
		{
			// An empty id returns null. With no from_favorite extra, the URL carries an optional
			// gid, so gid 7 and id abc give base + "&gid=7&uniqid=abc&currency=...&app_version=2".
			// from_favorite "yes" omits gid, and any other value returns null.
			if (Utils.isNotEmpty(video_uniqueid))
			{
				if (!getIntent().hasExtra("from_favorite"))
				{
					Object gid = Utils.getBundleValue(getIntent(), "gid");

					String gidParam = (gid != null) ? "&gid=" + gid.toString() : "";

					return getBaseUrl("getvideos") + gidParam + "&uniqid=" + video_uniqueid + "&currency=" + getDefCurrency()
							+ "&app_version=2";
				}
				else
				{
					if ((getIntent().getStringExtra("from_favorite")).equalsIgnoreCase("yes"))
					{
						return getBaseUrl("getvideos") + "&uniqid=" + video_uniqueid + "&currency=" + getDefCurrency()
								+ "&app_version=2";
					}
				}
			}
			return null;
		}
	}

	private VideoDetailTask mVideoDetailTask;

	@Override
	protected void onDestroy()
	{
		// Both background tasks are cancelled with interruption before the superclass tears down
		// the activity.
		if (mVideoDetailTask != null)
		{
			mVideoDetailTask.cancel(true);
		}
		if (downloadImageTask != null)
		{
			downloadImageTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	protected void onStop()
	{
		// This closes the Flurry session that onStart registers.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Utils.registerFlurryAgent(this);
	}

}
