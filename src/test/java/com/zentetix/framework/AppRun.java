package com.zentetix.framework;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bumptech.glide.request.target.ViewTarget;
import com.zentetix.framework.core.AppSplashActivity;
import com.zentetix.framework.core.UIService;
import com.zentetix.framework.mcommerce.MIAShopCartManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import backend.BackEnd;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would under Robolectric: the back end stand-in with an example app, the launcher from
 * the manifest, the UI service bound to the activities that ask for it, and each activity that the app starts.
 */
public class AppRun {

	public static final File EXAMPLES = new File("stubs/example");

	private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
	private ActivityController<? extends Activity> current;

	/** Serves the example app: the variant folders first, then the shared one ("app"). */
	public static void backEnd(String... variants) throws Exception {
		List<File> dirs = new ArrayList<>();
		for (String variant : variants)
			dirs.add(new File(EXAMPLES, variant));
		dirs.add(new File(EXAMPLES, "app"));
		// Routes left by an earlier test are cleared before the new folders are served.
		BackEnd.clearRoutes();
		BackEnd.start(dirs.toArray(new File[0]));
	}

	/**
	 * For @After: stops the back end and forgets what the app's process set once: a device creates MIABundle once
	 * per process, here each test creates it again in the same class loader, and Glide takes its tag id once.
	 */
	public static void endProcess() throws Exception {
		BackEnd.stop();
		for (String name : new String[] { "tagId", "isTagUsedAtLeastOnce" }) {
			Field field = ViewTarget.class.getDeclaredField(name);
			field.setAccessible(true);
			// tagId goes back to null and isTagUsedAtLeastOnce to false, as when Glide is first
			// loaded.
			field.set(null, name.equals("tagId") ? null : Boolean.FALSE);
		}
	}

	/** Binds UIService the way the system would: created once, its binder handed to every bindService. */
	public void bindUIService() {
		Application app = RuntimeEnvironment.getApplication();
		UIService service = Robolectric.buildService(UIService.class).create().get();
		IBinder binder = service.onBind(new Intent(app, UIService.class));
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UIService.class), binder);
		// A service that other activities are still bound to stays connected when one of them unbinds.
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
	}

	/** Connects MIABundle's binding of the cart service (MIAShopCartManager) as the system would; Robolectric hands it no binder. */
	public void bindShopCartService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, MIAShopCartManager.class);
		MIAShopCartManager service = Robolectric.buildService(MIAShopCartManager.class, intent).create().get();
		// Ties this exact intent to the cart's binder, so binding with it connects instead of
		// getting nothing.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
		MIAShopCartManager.startService(app);
	}

	/** An installed app has a signing certificate; Robolectric's package has none until one is given. */
	public static void signPackage() {
		Application app = RuntimeEnvironment.getApplication();
		// Replaces the signatures on the package info the package manager returns for this app
		// with a single certificate.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("0123456789abcdef") };
	}

	/** Starts the launcher activity with the launcher intent and follows the app until it settles. */
	public Activity launch(long settleMillis) {
		// Signing and binding come before the splash is built: setup() runs its onCreate at once,
		// and a bind made there must find its binder already registered.
		signPackage();
		bindUIService();
		bindShopCartService();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), AppSplashActivity.class);
		return start(intent, settleMillis);
	}

	public Activity start(Intent intent, long settleMillis) {
		show(intent);
		return settle(settleMillis);
	}

	/** Runs the main looper and starts each activity that the app asks for, until nothing moves for a while. */
	public Activity settle(long millis) {
		long quietSince = System.currentTimeMillis();
		// The deadline is 20 times the quiet window and at least 30 s: settle 1500 gives 30000 ms,
		// settle 3000 gives 60000 ms.
		long deadline = quietSince + Math.max(millis * 20, 30000);
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				show(next);
				// Each new activity restarts the quiet clock.
				quietSince = System.currentTimeMillis();
				continue;
			}
			// The splash waits for the settings, which may take a while on a busy machine
			long quiet = current() instanceof AppSplashActivity ? Math.max(millis, 15000) : millis;
			if (System.currentTimeMillis() - quietSince > quiet)
				break;
			// Real time passes between idles so that work on other threads, such as back end
			// replies, can post back to the looper.
			sleep(20);
		}
		return current();
	}

	/** Runs the main looper for a while without starting anything new. */
	public static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		} while (System.currentTimeMillis() < end);
		// Runs what was posted during the last sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private void show(Intent intent) {
		try {
			// The started intent names the activity class; a name that does not load becomes an
			// IllegalStateException.
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> previous = current;
			// An activity that is finishing is not paused or stopped again; the others are paused
			// before the new one is set up and stopped after, in the order Android uses.
			if (previous != null && !previous.get().isFinishing())
				previous.pause();
			current = Robolectric.buildActivity(type, intent).setup();
			controllers.add(current);
			if (previous != null && !previous.get().isFinishing())
				previous.stop();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Null until an activity has been shown.
	 */
	public Activity current() {
		return current == null ? null : current.get();
	}

	/** The class of the screen shown and the texts that are visible on it, one a line. */
	public static String describe(Activity activity) {
		StringBuilder text = new StringBuilder(activity.getClass().getName()).append('\n');
		for (String line : texts(activity.getWindow().getDecorView()))
			text.append("  ").append(line).append('\n');
		return text.toString();
	}

	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A hidden view is skipped with all its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Blank texts are skipped; the others are kept trimmed.
			if (text != null && text.toString().trim().length() > 0)
				texts.add(text.toString().trim());
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}

	/** Finds the first visible view showing the text. */
	public static View findText(View view, String wanted) {
		if (view.getVisibility() != View.VISIBLE)
			return null;
		// Compares the trimmed text; String.valueOf turns a null text into "null".
		if (view instanceof TextView && wanted.equals(String.valueOf(((TextView) view).getText()).trim()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), wanted);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Taps the text under root as a finger would (see tap(View)). */
	public static void tap(View root, String text) {
		View view = findText(root, text);
		if (view == null)
			throw new AssertionError("no \"" + text + "\" in " + texts(root));
		tap(view);
	}

	/** Taps the view as a finger would: the list or grid item that holds it, else the nearest view that listens for taps. */
	public static void tap(View view) {
		// An item inside a list or grid is clicked as an item, before any click listener of its
		// own is tried.
		for (View v = view; v.getParent() instanceof View; v = (View) v.getParent())
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
		// Climbs to the nearest view with a click listener; if none has one, the topmost view is
		// clicked.
		while (!view.hasOnClickListeners() && view.getParent() instanceof View)
			view = (View) view.getParent();
		view.performClick();
	}

	/** The first view of the type under view, depth first. */
	public static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Draws the activity's window into a PNG (needs @GraphicsMode(NATIVE) on the test). */
	public static void screenshot(Activity activity, File png) throws Exception {
		View view = activity.getWindow().getDecorView();
		// At least 1 by 1, since Bitmap.createBitmap throws on a zero size, as for a window never
		// laid out.
		int width = Math.max(view.getWidth(), 1), height = Math.max(view.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The file's folders are created first.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Sets the interrupt flag again; the caller's loop goes on.
			Thread.currentThread().interrupt();
		}
	}
}
