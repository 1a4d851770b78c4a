/*
 * Runs two Robolectric tests against the app launched on the "media" example, checking what its
 * uploads post to the back end. One listener records each upload's outcome, and waitFor polls the
 * app's idle loop until the expected number of uploads have ended. The back end keeps every
 * request, so each test reads the posted params and file parts back by path once the uploads are
 * done. Each test gets a freshly launched app in setUp, and its process is ended in tearDown.
 */
package com.zentetix.framework.uploader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zentetix.framework.AppRun;
import com.zentetix.framework.core.UserPhotoPicker;
import com.zentetix.framework.core.uploader.CacheManager;
import com.zentetix.framework.core.uploader.MIAMediaConf;
import com.zentetix.framework.core.uploader.MIAMediaPicker;
import com.zentetix.framework.core.uploader.MIAUploadQueue;
import com.zentetix.framework.core.uploader.UploadModel;
import com.zentetix.framework.core.uploader.Uploader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import backend.BackEnd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Uploads from an app started on the "media" example (dashboard reached from the launcher): the upload queue
 * over the uploader's cache, and the user photo picker, both posting multipart forms to the stand-in's
 * storeimage.php (answered by media/v2/storeimage.php.json).
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

	private static final String URL = "https://api.photo-service.example/v2/storeimage.php";
	/**
	 * BackEnd.received matches on the request path alone and strips the host, so only the path
	 * part of URL is given.
	 */
	private static final String PATH = "/v2/storeimage.php";

	/**
	 * JUnit 4 makes a new instance for each test, so these lists start empty in every test.
	 */
	private final List<String> completed = new ArrayList<>();
	private final List<Integer> failed = new ArrayList<>();
	private final Uploader.OnUploadListener listener = new Uploader.OnUploadListener() {
		@Override
		public void onUploadProgress(UploadModel model, long transferred, long total) {
		}

		@Override
		public void onUploadCompleted(UploadModel model, String response) {
			// Joins key and response with a space, giving entries such as "first {\"status\":
			// \"ok\"}" that the first test compares against.
			completed.add(model.getKey() + " " + response);
		}

		@Override
		public void onUploadFailed(UploadModel model, int statusCode) {
			failed.add(statusCode);
		}
	};
	private Activity dashboard;

	@Before
	public void setUp() throws Exception {
		AppRun.backEnd("media");
		dashboard = new AppRun().launch(1500);
	}

	@After
	public void tearDown() throws Exception {
		AppRun.endProcess();
	}

	@Test
	public void aQueuedBatchOfTwoFilesReachesTheBackEndWithItsParamsAndLeavesTheCache() throws Exception {
		CacheManager cache = new CacheManager(dashboard);
		cache.put("first", "one".getBytes(StandardCharsets.UTF_8));
		cache.put("second", "two".getBytes(StandardCharsets.UTF_8));
		Hashtable<String, String> params = new Hashtable<>();
		params.put("userid", "demo");
		params.put("scope", "gallery");

		// run() only starts the uploads, which end on other threads, so the test must wait for
		// both of them before asserting.
		new MIAUploadQueue(dashboard.getApplicationContext(), new MIAMediaConf(URL, params), listener).run();
		waitFor(2);

		// Checked first, so that a failed upload reports its status code rather than a bare count
		// mismatch.
		assertEquals(Arrays.asList(), failed);
		List<BackEnd.Request> posts = BackEnd.received(PATH);
		assertEquals(2, posts.size());
		List<String> sent = new ArrayList<>();
		for (BackEnd.Request post : posts) {
			assertEquals("demo", post.param("userid"));
			assertEquals("gallery", post.param("scope"));
			sent.add(new String(post.files.get("data"), StandardCharsets.UTF_8));
		}
		// The two uploads may reach the back end in either order, so the file contents and the
		// completions are sorted before comparing.
		sent.sort(null);
		assertEquals(Arrays.asList("one", "two"), sent);
		completed.sort(null);
		assertEquals(Arrays.asList("first {\"status\": \"ok\"}", "second {\"status\": \"ok\"}"), completed);
		// Each cached entry is expected to be removed once its upload succeeds.
		assertTrue("uploaded files leave the cache", cache.getFiles().isEmpty());
	}

	@Test
	public void thePhotoPickerWantsATokenThenUploadsThePickedPhotoWithItsParams() throws Exception {
		UserPhotoPicker picker = new UserPhotoPicker(dashboard);
		picker.setup("demo", "c3", "profile", "users", "", listener);
		final List<String> errors = new ArrayList<>();
		picker.setOnUserPhotoPickerListener(new UserPhotoPicker.OnUserPhotoPickerListener() {
			@Override
			public void onError(int errorCode, String errorMsg) {
				errors.add(errorCode + " " + errorMsg);
			}
		});

		// Drains every activity-for-result the dashboard started on launch, so the next one read
		// can only be the picker's.
		while (shadowOf(dashboard).getNextStartedActivityForResult() != null)
			; // what the dashboard started itself
		picker.performClick();
		// Without a user token, the click reports the error and starts no pick activity, as the
		// next assertion checks.
		assertEquals(Arrays.asList(UserPhotoPicker.USER_TOKEN_ERROR + " User token required"), errors);
		assertNull(shadowOf(dashboard).getNextStartedActivityForResult());

		picker.setUserToken("tok-1");
		picker.performClick();
		ShadowActivity.IntentForResult pick = shadowOf(dashboard).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());

		byte[] photo = Files.readAllBytes(Paths.get("stubs/example/media/cdn/demo/64x64/harbour.png"));
		Uri picked = Uri.parse("content://media/external/images/media/5");
		// Makes the picked content URI yield the PNG's bytes, so the picker reads the real file
		// through the content resolver.
		shadowOf(dashboard.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo));
		// Delivers the pick result straight to the picker's listener, reusing the request code of
		// the intent it started.
		picker.getActivityListener().onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(picked));
		waitFor(1);
		// Called only after the upload has ended, so that the listener is not torn down
		// mid-upload.
		picker.getActivityListener().onActivityDestroy();

		assertEquals(MIAMediaPicker.PICK_PHOTO_REQUEST, pick.requestCode);
		List<BackEnd.Request> posts = BackEnd.received(PATH);
		assertEquals(1, posts.size());
		BackEnd.Request post = posts.get(0);
		assertEquals("tok-1", post.param("token"));
		assertEquals("demo", post.param("userid"));
		assertEquals("c3", post.param("content_id"));
		assertEquals("profile", post.param("scope"));
		assertEquals("users", post.param("section"));
		// The "data" file part must hold exactly the PNG bytes, so the multipart body has to carry
		// them unchanged.
		assertArrayEquals(photo, post.files.get("data"));
	}

	/**
	 * Polls in 100 ms idle steps for at most 20 s. The final check needs an exact count: with
	 * waitFor(2) and one completion at the deadline, it fails with expected 2 but was 1.
	 */
	private void waitFor(int uploads) {
		long deadline = System.currentTimeMillis() + 20000;
		while (completed.size() + failed.size() < uploads && System.currentTimeMillis() < deadline)
			AppRun.idle(100);
		assertEquals(uploads, completed.size() + failed.size());
	}
}
