/*
 * Shows the comments on one content and lets the user post a new one. onCreate reads the section
 * and content ids from the extras and the user id from the resources; loadComments then runs
 * CommentsTask, which builds the request URL with the session token, fetches it only when haveNet
 * is set, parses the answer with UserCommentsView.parseComments and binds the rows to the list.
 * The send button starts PostCommentTask with the trimmed text. It form-encodes the same ids, the
 * fixed instance, the token and the comment into a POST; on HTTP 200 it clears the field and calls
 * loadComments again, otherwise it shows a toast. Both tasks read the section_id, content_id and
 * user_id fields, so onCreate must set them before either task starts.
 */
package com.zentetix.framework.core;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.zentetix.framework.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * All comments on one content (extras SECTION_ID and CONTENT_ID), with a field to post a new one;
 * SHOW_KEYBOARD "true" opens the keyboard on the field at start.
 */
public class UserCommentsActivity extends UIServiceBaseActivity {

	public static final String SECTION_ID = "section_id";
	public static final String CONTENT_ID = "content_id";
	public static final String SHOW_KEYBOARD = "show_keyboard";

	/**
	 * The instance the detail screens show comments of.
	 */
	private static final String INSTANCE = "0";

	private String section_id;
	private String content_id;
	private String user_id;

	private ListView commentsList;
	private EditText commentInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_comments_layout);

		section_id = getIntent().getStringExtra(SECTION_ID);
		content_id = getIntent().getStringExtra(CONTENT_ID);
		user_id = getResources().getString(R.string.user_id);

		commentsList = (ListView) findViewById(R.id.user_comments_list);
		// The empty view stays visible until showComments sets an adapter with rows, so a failed
		// first load leaves it shown.
		commentsList.setEmptyView(findViewById(R.id.user_comments_empty));
		commentInput = (EditText) findViewById(R.id.user_comments_input);

		if ("true".equalsIgnoreCase(getIntent().getStringExtra(SHOW_KEYBOARD))) {
			commentInput.requestFocus();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}

		findViewById(R.id.user_comments_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String comment = commentInput.getText().toString().trim();
				// A blank or whitespace-only comment starts no request.
				if (comment.length() > 0) {
					new PostCommentTask().execute(comment);
				}
			}
		});

		loadComments();
	}

	private void loadComments() {
		CommentsTask task = new CommentsTask();
		// setupRequest builds the URL on the calling thread, and run hands it to doInBackground as
		// urls[0].
		task.run(task.setupRequest());
	}

	private void showComments(ArrayList<HashMap<String, String>> comments) {
		commentsList.setAdapter(new SimpleAdapter(this, comments, android.R.layout.simple_list_item_2,
				new String[] { "username", "comment" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	/**
	 * Fetches all comments of the content.
	 */
	private class CommentsTask extends AsyncTask {

		private ArrayList<HashMap<String, String>> loaded;

		CommentsTask() {
			super(UserCommentsActivity.this, true);
		}

		@Override
		public String setupRequest() {
			return UrlsFactory.getUserComments(user_id, section_id, INSTANCE, content_id,
					SessionProvider.getSessionToken(UserCommentsActivity.this), "");
		}

		@Override
		protected Void doInBackground(String... urls) {
			if (haveNet) {
				String response = queryRESTurl(UserCommentsActivity.this, urls[0], null, null);
				// A failed request leaves loaded null, and onPostExecute then keeps the list as it
				// was.
				if (response != null) {
					loaded = UserCommentsView.parseComments(response);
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
			if (loaded != null) {
				showComments(loaded);
			}
		}
	}

	/**
	 * Posts the comment to the comments service; on success the field is cleared and the list
	 * read again.
	 */
	private class PostCommentTask extends android.os.AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... comment) {
			HttpURLConnection connection = null;
			try {
				// Each value is URL-encoded; for example, the comment "a b&c" is sent as
				// "a+b%26c", so its "&" cannot split the form. INSTANCE is a fixed digit and needs
				// no encoding.
				String body = "userid=" + URLEncoder.encode(user_id, "UTF-8")
						+ "&section=" + URLEncoder.encode(section_id, "UTF-8")
						+ "&instance=" + INSTANCE
						+ "&contentid=" + URLEncoder.encode(content_id, "UTF-8")
						+ "&token=" + URLEncoder.encode(SessionProvider.getSessionToken(UserCommentsActivity.this), "UTF-8")
						+ "&comment=" + URLEncoder.encode(comment[0], "UTF-8");
				connection = (HttpURLConnection) new URL(UrlsFactory.getPostUserComments()).openConnection();
				connection.setConnectTimeout(IAsyncTask.CONNECTION_TIMEOUT);
				connection.setReadTimeout(IAsyncTask.WAIT_RESPONSE_TIMEOUT);
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// The body must be written before getResponseCode, which completes the request and
				// reads the status.
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
				// Any status other than 200, even another 2xx such as 201, counts as a failed
				// post.
				return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				// The connection is still null when encoding or opening it threw first.
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean posted) {
			// A successful post reloads the whole list rather than adding the new comment locally.
			if (posted) {
				commentInput.setText("");
				loadComments();
			} else {
				Toast.makeText(UserCommentsActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
