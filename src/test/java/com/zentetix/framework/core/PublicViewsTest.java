/*
 * Each test starts the media back end, launches the app to its dashboard and then builds a view by
 * hand with that activity as its context. The tests check a date stepped past the end of a month,
 * hotel rows filled from JSON through a recycled row, and an image that is fetched and cached,
 * then served again from the caches once the back end is stopped.
 */
package com.zentetix.framework.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zentetix.framework.AppRun;
import com.zentetix.framework.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackEnd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Views a caller builds itself, inside the dashboard of the "media" example reached from the launcher: the date
 * picker dialog, the hotel list rows and the image views over the CDN path (media/cdn/demo/64x64/harbour.png, also
 * the main_bg image setting that the settings load keeps in the database).
 */
@RunWith(RobolectricTestRunner.class)
public class PublicViewsTest {

	/**
	 * Two hotels whose prices field is itself a JSON string; the first has two rooms left and a
	 * distance, the second three rooms and no distance, so both the row colour and the clearing of
	 * a recycled distance can be checked.
	 */
	private static final String HOTELS = "[{\"uniqid\":\"h1\",\"title\":\"Pier Hotel\",\"prices\":\"{\\\"EUR\\\":\\\"120\\\"}\","
			+ "\"room_left\":\"2\",\"room_left_label\":\"2 rooms left\",\"days_count_label\":\"3 nights\",\"distance\":\"1.2345\"},"
			+ "{\"uniqid\":\"h2\",\"title\":\"Old Port Inn\",\"prices\":\"{\\\"EUR\\\":\\\"95\\\"}\",\"room_left\":\"3\","
			+ "\"room_left_label\":\"3 rooms left\",\"days_count_label\":\"2 nights\"}]";

	/**
	 * Launched afresh before each test and used as the context for every hand-built view.
	 */
	private Activity dashboard;

	@Before
	public void setUp() throws Exception {
		// The media back end must be running before launch so the settings load can store the
		// main_bg image that the image test relies on.
		AppRun.backEnd("media");
		dashboard = new AppRun().launch(1500);
	}

	@After
	public void tearDown() throws Exception {
		AppRun.endProcess();
	}

	@Test
	public void aDatePickedInTheDialogReachesItsListener() {
		// Collects each date the listener receives; the test expects exactly one, after OK.
		final List<Calendar> picked = new ArrayList<>();
		DatePicker picker = new DatePicker(dashboard, new DatePicker.OnSelectedDateListener() {
			@Override
			public void onSelectedDate(Calendar date) {
				picked.add(date);
			}
		});
		Calendar start = Calendar.getInstance();
		// January 31, so one step forward must roll the day to 1 and the month to February, shown
		// as 2 because the display counts months from 1 while Calendar counts from 0.
		start.set(2024, Calendar.JANUARY, 31);
		picker.setStartDate(start);
		picker.show();

		picker.findViewById(R.id.dayPlus).performClick();
		assertEquals("1", ((TextView) picker.findViewById(R.id.displayDayValue)).getText().toString());
		assertEquals("2", ((TextView) picker.findViewById(R.id.displayMonth)).getText().toString());
		((TextView) picker.findViewById(R.id.displayYear)).setText("2025");
		// The year was typed into its text view rather than stepped, so OK must read it back from
		// the display: the result is 2025 though the start was 2024.
		picker.findViewById(R.id.ok).performClick();

		assertEquals(1, picked.size());
		Calendar date = picked.get(0);
		assertEquals(2025, date.get(Calendar.YEAR));
		assertEquals(Calendar.FEBRUARY, date.get(Calendar.MONTH));
		assertEquals(1, date.get(Calendar.DAY_OF_MONTH));
		assertFalse(picker.isShowing());
	}

	@Test
	public void theHotelListShowsRowsFromJsonWithPriceAndTheLowRoomsColour() throws Exception {
		// The adapter takes concurrent maps of strings, so each JSON field, the nested prices
		// string included, is copied in as its text.
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> rows = new CopyOnWriteArrayList<>();
		JSONArray hotels = new JSONArray(HOTELS);
		for (int i = 0; i < hotels.length(); i++) {
			JSONObject hotel = hotels.getJSONObject(i);
			ConcurrentHashMap<String, String> row = new ConcurrentHashMap<>();
			for (Iterator<String> keys = hotel.keys(); keys.hasNext();) {
				String key = keys.next();
				row.put(key, hotel.getString(key));
			}
			rows.add(row);
		}
		ListView list = new ListView(dashboard);
		HotelListArrayAdapter adapter = new HotelListArrayAdapter(dashboard, R.layout.hotel_list_row, rows);
		list.setAdapter(adapter);

		// With no view to reuse, the adapter inflates a row: distance 1.2345 shows as 1.23 km, the
		// EUR price 120 gets the euro sign, and two rooms left turns the count red.
		View first = adapter.getView(0, null, list);
		assertEquals("Pier Hotel", text(first, R.id.title));
		assertEquals("120 \u20ac", text(first, R.id.price));
		assertEquals("1.23 km", text(first, R.id.distance));
		assertEquals("3 nights", text(first, R.id.days_count_label));
		assertEquals("2 rooms left", text(first, R.id.left_rooms));
		assertEquals(Color.parseColor("#ba0d20"), ((TextView) first.findViewById(R.id.left_rooms)).getCurrentTextColor());
		// The hotel's uniqid travels with the row as a tag under the uniqueid id.
		assertEquals("h1", first.getTag(R.id.uniqueid));

		// the recycled row takes the second hotel: three rooms left stays grey
		View second = adapter.getView(1, first, list);
		assertEquals("Old Port Inn", text(second, R.id.title));
		assertEquals("95 \u20ac", text(second, R.id.price));
		assertEquals("no distance is left from the first hotel", "", text(second, R.id.distance));
		assertEquals(Color.parseColor("#9a9a9a"), ((TextView) second.findViewById(R.id.left_rooms)).getCurrentTextColor());
	}

	@Test
	public void imageViewsShowTheServedImageThenTheCachedOneWithTheBackEndDown() throws Exception {
		// The 64x64 CDN URL for harbour.png must equal the stored main_bg setting, so the later
		// drawable cache lookup finds the bytes the settings load already kept.
		String url = UrlsFactory.getCdnUrl("harbour.png", 64, 64);
		assertEquals(IPConstants.getKeySafely("main_bg"), url);

		final List<Bitmap> loaded = new ArrayList<>();
		AsyncImageView async = new AsyncImageView(dashboard);
		async.loadImage(url, new AsyncImageView.OnImageLoadedListener() {
			@Override
			public void onImageLoaded(Bitmap image) {
				loaded.add(image);
			}
		}, true);
		// Polls the main looper in 100 ms steps for up to ten seconds until the image callback
		// fires.
		for (long end = System.currentTimeMillis() + 10000; loaded.isEmpty() && System.currentTimeMillis() < end;)
			AppRun.idle(100);
		assertEquals(1, loaded.size());
		assertEquals(64, loaded.get(0).getWidth());
		// The pixel at (5,5) checks the decoded colour, not only the size.
		assertEquals(Color.rgb(0x20, 0x60, 0xc0), loaded.get(0).getPixel(5, 5));
		assertTrue(BackEnd.received("/cdn/demo/64x64/harbour.png").size() >= 1);

		final List<CacheableBitmapDrawable> decoded = new ArrayList<>();
		MemCacheableImageView cacheable = new MemCacheableImageView(dashboard, null);
		// A true result means the memory cache already answered and the listener may never run, so
		// the wait below also stops on that result.
		boolean fromMemory = cacheable.loadImage(url, true, new MemCacheableImageView.OnImageLoadedListener() {
			@Override
			public void onImageLoaded(CacheableBitmapDrawable result) {
				decoded.add(result);
			}
		});
		for (long end = System.currentTimeMillis() + 10000; !fromMemory && decoded.isEmpty() && System.currentTimeMillis() < end;)
			AppRun.idle(100);
		// the bytes the settings load kept for main_bg, decoded into the shared drawable cache
		CacheableBitmapDrawable shown = CacheManager.getBitmapCacheInstance(dashboard).getFromMemoryCache(CacheManager.keyBuilder(url));
		assertNotNull(shown);
		assertEquals(shown, cacheable.getDrawable());
		// (Robolectric's legacy decoder keeps no pixels of a file: the file it decoded holds the served PNG)
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/example/media/cdn/demo/64x64/harbour.png")),
				Files.readAllBytes(Paths.get(shadowOf(shown.getBitmap()).getCreatedFromPath())));

		// With the server stopped, both views must be answered from caches: AsyncImageView from
		// memory, MemCacheableImageView with the same shared drawable.
		BackEnd.stop();
		AsyncImageView again = new AsyncImageView(dashboard);
		assertTrue("the memory cache answers", again.loadImage(url));
		assertEquals(Color.rgb(0x20, 0x60, 0xc0), ((BitmapDrawable) again.getDrawable()).getBitmap().getPixel(5, 5));
		MemCacheableImageView cacheableAgain = new MemCacheableImageView(dashboard, null);
		assertTrue("the drawable cache answers", cacheableAgain.loadImage(url, true, null));
		assertEquals(shown, cacheableAgain.getDrawable());
	}

	/**
	 * Reads a row's text view by id as a plain string.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
