package com.zentetix.framework.core;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetix.framework.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The comments block of a detail screen: a title, the latest comments on one content (section,
 * instance and content id) and a "write a comment" link. The detail hands over the comments it
 * received with setComments; init() also asks the comments service for the latest ones and shows
 * them when they arrive. A comment is a record with "username", "comment" and "date".
 */
public class UserCommentsView extends LinearLayout {

	/**
	 * How many of the latest comments the block shows.
	 */
	private static final int PREVIEW_LIMIT = 3;

	private Activity activity;
	/**
	 * The ids start empty, not null, so a request made without the setters still builds.
	 */
	private String content_id = "";
	private String section_id = "";
	private String instance = "";
	private String user_id = "";

	private TextView titleLabel;
	private LinearLayout commentsContainer;
	private TextView writeLabel;

	public UserCommentsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setContent_id(String content_id) {
		this.content_id = content_id;
	}

	public void setSection_id(String section_id) {
		this.section_id = section_id;
	}

	public void setInstance(String instance) {
		this.instance = instance;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	/**
	 * Builds the block and loads the latest comments of the content set before.
	 */
	public void init() {
		// A second init() rebuilds the block, so listeners set on the old labels are lost and must
		// be set again.
		removeAllViews();
		// 8 dp in pixels, e.g. 16 at density 2.0.
		int padding = (int) (8 * getResources().getDisplayMetrics().density);

		titleLabel = new TextView(getContext());
		titleLabel.setText(R.string.comments_title);
		titleLabel.setTextSize(16);
		titleLabel.setPadding(padding, padding, padding, padding);
		addView(titleLabel);

		commentsContainer = new LinearLayout(getContext());
		commentsContainer.setOrientation(VERTICAL);
		addView(commentsContainer);

		writeLabel = new TextView(getContext());
		writeLabel.setText(R.string.comments_write);
		writeLabel.setPadding(padding, padding, padding, padding);
		addView(writeLabel);

		// Shows "no comments" until the fetch below or setComments brings some.
		setComments(null);

		// setActivity and the id setters must come before this, since the task reads them.
		CommentsTask task = new CommentsTask();
		task.run(task.setupRequest());
	}

	/**
	 * Called on a tap on the title or the comments.
	 */
	public void setOnViewClickListener(View.OnClickListener listener) {
		// Valid only after init(), which creates these views.
		titleLabel.setOnClickListener(listener);
		commentsContainer.setOnClickListener(listener);
	}

	/**
	 * Called on a tap on "write a comment".
	 */
	public void setOnCommentClickListener(View.OnClickListener listener) {
		// Valid only after init(), which creates the label.
		writeLabel.setOnClickListener(listener);
	}

	/**
	 * Shows the first comments of the list, or "no comments" for an empty or null list.
	 */
	public void setComments(ArrayList<HashMap<String, String>> comments) {
		commentsContainer.removeAllViews();
		if (comments == null || comments.size() == 0) {
			TextView noneLabel = new TextView(getContext());
			noneLabel.setText(R.string.comments_none);
			int padding = (int) (8 * getResources().getDisplayMetrics().density);
			noneLabel.setPadding(padding, 0, padding, padding);
			commentsContainer.addView(noneLabel);
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// At most PREVIEW_LIMIT rows in list order, e.g. 5 comments show the first 3.
		for (int i = 0; i < comments.size() && i < PREVIEW_LIMIT; i++) {
			View row = inflater.inflate(android.R.layout.simple_list_item_2, commentsContainer, false);
			((TextView) row.findViewById(android.R.id.text1)).setText(comments.get(i).get("username"));
			((TextView) row.findViewById(android.R.id.text2)).setText(comments.get(i).get("comment"));
			commentsContainer.addView(row);
		}
	}

	/**
	 * Reads comments from either a JSON array of comment records or the comments service answer
	 * {"data": [records]}; null or unreadable text gives an empty list.
	 */
	public static ArrayList<HashMap<String, String>> parseComments(String json) {
		ArrayList<HashMap<String, String>> comments = new ArrayList<HashMap<String, String>>();
		if (json == null) {
			return comments;
		}
		try {
			String text = json.trim();
			// Text starting with "{" is read as an object. A missing or non-array "data" gives
			// null, and the loop then adds nothing.
			JSONArray array = text.startsWith("{") ? new JSONObject(text).optJSONArray("data") : new JSONArray(text);
			for (int i = 0; array != null && i < array.length(); i++) {
				// Entries that are not objects are skipped.
				JSONObject record = array.optJSONObject(i);
				if (record == null) {
					continue;
				}
				HashMap<String, String> comment = new HashMap<String, String>();
				Iterator<String> keys = record.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					// Every key is kept as text, so numbers arrive as their string form.
					comment.put(key, record.optString(key));
				}
				comments.add(comment);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return comments;
	}

	/**
	 * Fetches the latest comments of the content and shows them if the call succeeds.
	 */
	private class CommentsTask extends AsyncTask {

		private ArrayList<HashMap<String, String>> loaded;

		CommentsTask() {
			// activity must be set before a task is made.
			super(UserCommentsView.this.activity, false);
		}

		@Override
		public String setupRequest() {
			return UrlsFactory.getUserComments(user_id, section_id, instance, content_id,
					SessionProvider.getSessionToken(activity), String.valueOf(PREVIEW_LIMIT));
		}

		@Override
		protected Void doInBackground(String... urls) {
			if (haveNet) {
				String response = queryRESTurl(activity, urls[0], null, null);
				if (response != null) {
					loaded = parseComments(response);
				}
			}
			return null;
		}

		@Override
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> data) {

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// On failure, what setComments showed stays. On success, whichever of this and
			// setComments comes last wins.
			if (loaded != null) {
				setComments(loaded);
			}
		}
	}

}
