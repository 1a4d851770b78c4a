/*
 * Checks the offline cache service end to end under Robolectric. Each test starts the app against
 * the "offline" back end, and that launch warms the "news" channel by fetching its zip. The test
 * then reads files back through MIAOfflineCacheService.getPath, which turns a channel and a
 * relative path into a file path or null. read turns such a path into its UTF-8 text. Tests share
 * the process-wide back end and service locator, so tearDown ends the process after each one.
 */
package com.zentetix.framework.cache;

import android.app.Activity;
import android.webkit.WebView;

import com.zentetix.framework.AppRun;
import com.zentetix.framework.core.SettingsModel;
import com.zentetix.framework.services.MIAServiceLocator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.BackEnd;

import static com.zentetix.framework.AppRun.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The offline cache of the "offline" example: the settings name the channel "news" and its zip on the back end
 * (stubs/backend/ZipEndpoint), the "Offline news" screen shows the channel's welcome.html in a web view.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineCacheTest {

	/**
	 * The url the settings give for the channel, reused to build an OfflineCache for direct warmUp
	 * calls outside the launch.
	 */
	private static final String ZIP = "http://api.vendor.example/offline/news.zip";

	@After
	public void tearDown() throws Exception {
		AppRun.endProcess();
	}


	@Test
	public void warmUpZipFromTheBackEndIsUnpackedAndItsFilesServedByPath() throws Exception {
		AppRun.backEnd("offline");
		new AppRun().launch(1500);

		// The launch must have fetched the zip; without that request the path checks below would
		// read no fresh cache.
		assertFalse(BackEnd.received("/offline/news.zip").isEmpty());
		MIAOfflineCacheService service = service();
		assertEquals("<h1>Cached news</h1>\n", read(service.getPath("news", "welcome.html")));
		// A path with a folder resolves too, so the zip's subfolders are kept when it is unpacked.
		assertEquals("<p>About the harbour</p>\n", read(service.getPath("news", "pages/about.html")));
		// A name that is not in the zip gives null, not a path to a file that does not exist.
		assertNull(service.getPath("news", "missing.html"));
	}

	@Test
	public void offlineScreenShowsTheCachedPageAfterTheBackEndStops() throws Exception {
		AppRun.backEnd("offline");
		new AppRun().launch(1500);
		// Stopped only after the first launch has filled the cache, so the second launch has
		// nothing but the files already on disk.
		BackEnd.stop();

		// The next start finds no back end: stored settings, a failed warm-up, the cache as it was.
		AppRun run = new AppRun();
		Activity dashboard = run.launch(1500);
		AppRun.tap(dashboard.getWindow().getDecorView(), "Offline news");
		Activity screen = run.settle(1500);

		WebView web = find(screen.getWindow().getDecorView(), WebView.class);
		// describe(screen) is the failure message, so a missing web view reports what the screen
		// holds instead.
		assertNotNull(AppRun.describe(screen), web);
		// The web view was given the cached file's path, so its last loaded url is read as a file
		// and compared with welcome.html.
		assertEquals("<h1>Cached news</h1>\n", read(shadowOf(web).getLastLoadedUrl()));
	}

	@Test
	public void failedDownloadReportsAnErrorAndKeepsTheCache() throws Exception {
		AppRun.backEnd("offline");
		new AppRun().launch(1500);
		// Holds each outcome passed to onWarmed, in the order the two warmUp calls report them.
		final List<Cacheable.Result> results = new ArrayList<>();
		Cacheable cacheable = new Cacheable() {
			@Override
			public void onDataRetrieved(byte[] data) {
			}

			@Override
			public void onWarmed(Result result) {
				results.add(result);
			}
		};

		// a refusal, then an error page answered with 200 that holds no zip entry
		BackEnd.route("/offline/news.zip", request -> new BackEnd.Response(404, ""));
		service().warmUp("news", new SettingsModel.OfflineCache(ZIP), cacheable);
		BackEnd.route("/offline/news.zip", request -> new BackEnd.Response(200, "<html><body>Service unavailable</body></html>"));
		service().warmUp("news", new SettingsModel.OfflineCache(ZIP), cacheable);

		// Three requests: one from the launch's warm-up and one from each direct warmUp call.
		assertEquals(3, BackEnd.received("/offline/news.zip").size());
		// The 404 and the 200 whose body is no zip both end in ERROR.
		assertEquals("[ERROR, ERROR]", results.toString());
		// The files unpacked at launch are still served after both failed downloads.
		assertEquals("<h1>Cached news</h1>\n", read(service().getPath("news", "welcome.html")));
	}

	private static MIAOfflineCacheService service() {
		return MIAServiceLocator.getInstance(RuntimeEnvironment.getApplication()).getMIAOfflineCacheService();
	}

	private static String read(String path) throws Exception {
		// A null path or a directory fails here with the path in the message, before File is used.
		assertTrue("not a cached file: " + path, path != null && new File(path).isFile());
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}
}
