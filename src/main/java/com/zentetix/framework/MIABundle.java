/*
 * MIABundle is the application object: onCreate logs the build configuration from string
 * resources, sets up fonts, the Glide tag id, utilities, singletons, services and lifecycle
 * callbacks, and only then publishes itself as the static instance and creates the interstitial
 * queue. onTerminate, onLowMemory and onTrimMemory all run finalizeAll, which resets the stored
 * menu position and finalizes the offline cache service. It also owns the beacon Space, which
 * startBeaconManager rebuilds while carrying over the active regions of the previous one. Every
 * static accessor reads instance, so each of them needs onCreate to have finished first.
 */
package com.zentetix.framework;

import android.support.multidex.MultiDexApplication;

import com.bumptech.glide.request.target.ViewTarget;
import com.zentetix.framework.ads.InterstitialManager;
import com.zentetix.framework.beacons.Space;
import com.zentetix.framework.beacons.Transition;
import com.zentetix.framework.core.AppPreference;
import com.zentetix.framework.core.IPConstants;
import com.zentetix.framework.core.NavigationFactory;
import com.zentetix.framework.lifecycle.ActivitiyLifecycle;
import com.zentetix.framework.lifecycle.ApplicationLifecycle;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.mcommerce.MIAShopCartManager;
import com.zentetix.framework.permissions.PermissionManager;
import com.zentetix.framework.provider.Factory;
import com.zentetix.framework.services.MIAServiceLocator;
import com.zentetix.framework.utils.ApplicationUtils;
import com.zentetix.framework.utils.InstallationUtils;
import com.tsengvn.typekit.Typekit;

import java.util.ArrayList;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * Main bundle file
 * [{@link ACRA}]
 *
 */
@ReportsCrashes(
		formKey = "",
		mailTo = "support@crash-reports.example")

public class MIABundle extends MultiDexApplication {

	/**
	 * Set as the last setup step of onCreate, so it stays null while onCreate is running and
	 * before it runs.
	 */
	private static MIABundle instance;
	/**
	 * Null until startBeaconManager is first called, and replaced by a new Space on each later
	 * call.
	 */
	private Space space;
	private boolean backgroundState;

	/**
	 * Created once in onCreate after instance is set, and shared through
	 * getInstance().getInterstitialManager().
	 */
	private InterstitialManager interstitialManager;

	@Override
	public void onCreate() {
		// The platform requires the superclass onCreate to be called, and it comes before any
		// resource or service use.
		super.onCreate();

		// Each value is read from the string resources just for this debug log, and the values are
		// not kept.
		Logger.onChannel(Channel.DEBUG, "configuration: app_package          : " + getResources().getString(R.string.app_package));
		Logger.onChannel(Channel.DEBUG, "configuration: version_code         : " + getResources().getString(R.string.version_code));
		Logger.onChannel(Channel.DEBUG, "configuration: version_name         : " + getResources().getString(R.string.version_name));
		Logger.onChannel(Channel.DEBUG, "configuration: app_name             : " + getResources().getString(R.string.app_name));
		Logger.onChannel(Channel.DEBUG, "configuration: app_id               : " + getResources().getString(R.string.app_id));
		Logger.onChannel(Channel.DEBUG, "configuration: maps_id              : " + getResources().getString(R.string.maps_id));
		Logger.onChannel(Channel.DEBUG, "configuration: flurry_key           : " + getResources().getString(R.string.flurry_key));
		Logger.onChannel(Channel.DEBUG, "configuration: user_id              : " + getResources().getString(R.string.user_id));
		Logger.onChannel(Channel.DEBUG, "configuration: default_locale       : " + getResources().getString(R.string.default_locale));
		Logger.onChannel(Channel.DEBUG, "configuration: is_fb_login_visible  : " + getResources().getString(R.string.is_fb_login_visible));
		Logger.onChannel(Channel.DEBUG, "configuration: is_form_registration : " + getResources().getString(R.string.is_form_registration));
		Logger.onChannel(Channel.DEBUG, "configuration: is_debug             : " + getResources().getString(R.string.is_debug));

		// Every process start begins in the foreground state, whatever value a previous run left.
		setBackgroundState(false);

		// Set a Tag ID for glide
		ViewTarget.setTagId(R.id.glide_image_tag);

		// Registers the four Roboto faces from the app assets as the normal, bold, italic and
		// bold-italic styles in one chain.
		Typekit.getInstance()
				.addNormal(Typekit.createFromAsset(this, "fonts/Roboto-Regular.ttf"))
				.addBold(Typekit.createFromAsset(this, "fonts/Roboto-Bold.ttf"))
				.addItalic(Typekit.createFromAsset(this, "fonts/Roboto-Italic.ttf"))
				.addBoldItalic(Typekit.createFromAsset(this, "fonts/Roboto-BoldItalic.ttf"));

		InstallationUtils.initialize();

		ApplicationUtils.setReleaseMode(getApplicationContext());
		Factory.initialize();

		Logger.initialize(getApplicationContext());

		// Initialize the PermissionManager
		PermissionManager.setInstance(new PermissionManager());

		// Initialize the Navigation Controller
		NavigationFactory.setInstance(new NavigationFactory());

		// Initialize shared preferences
		AppPreference.getInstance(this).putInt("menu_last_pos", 0);

		// Create new service for MCommerce
		MIAShopCartManager.startService(getApplicationContext());

		// Create the offline cache service of this app: its channels are the caches "{user_id}.{channel}"
		MIAServiceLocator.getInstance(this).getMIAOfflineCacheService(getResources().getString(R.string.user_id));

		// Add lifecycle listeners
		registerComponentCallbacks(new ApplicationLifecycle(this));
		registerActivityLifecycleCallbacks(new ActivitiyLifecycle(this));

		// Assigned only after all the setup above, so getInstance returns null and getSpace fails
		// until this line has run.
		instance = this;
		interstitialManager = new InterstitialManager();
	}

	/**
	 * Create and start a beacon scanner
	 */
	public void startBeaconManager() {

        // A Transition built with null serves only as a holder for the active-region list handed
        // to the new Space.
        Transition savePointTransition = new Transition(null);

		if (space != null) {
            // The list is cloned before destroy so that tearing down the old Space cannot affect
            // the regions passed on.
            savePointTransition.setActiveRegions((ArrayList) space.getActiveRegions().clone() );
			space.destroy();
		}

		// Builds the new Space from the iBeacon settings and the carried regions; on the first
		// call these are whatever a fresh Transition reports.
		space = Space.createFromMap(MIABundle.getInstance().getApplicationContext(), IPConstants.ibeacons_settings, savePointTransition.getActiveRegions());
	}

	@Override
	public void onTerminate() {
		Logger.onChannel(Channel.DEBUG, "# MIABundle.onTerminate()");

		// Resets state before the superclass call, as onLowMemory and onTrimMemory also do.
		finalizeAll();

		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		Logger.onChannel(Channel.DEBUG, "# MIABundle.onLowMemory()");
		finalizeAll();

		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		Logger.onChannel(Channel.DEBUG, "# MIABundle.onTrimMemory("+level+")");

		// Runs on every trim level, mild ones included, so the cache is finalized whenever the
		// system asks to trim.
		finalizeAll();

		super.onTrimMemory(level);
	}

	/**
	 * Get application single instance.
	 * 
	 * @return {@link MIABundle} Single instance
	 */
	public static MIABundle getInstance() {
		// Returns null before onCreate has finished.
		return instance;
	}

	private Space getSpaceP() {
        return space;
	}

	public static Space getSpace() {
		// Throws NullPointerException if instance is not set yet, and returns null if no Space has
		// been started.
		return instance.getSpaceP();
	}

	public InterstitialManager getInterstitialManager() {
		return interstitialManager;
	}

	/**
	 * Crash reporting is not set up in onCreate and starts only when this is called, which must
	 * happen after instance is set.
	 */
	public static void ableCrashReport() {
		ACRA.init(instance);
	}

	/**
	 * Finalize all services
	 */
	private void finalizeAll() {
		// Preferences are reset first, so a failure in the cache step cannot skip the
		// menu-position reset.
		finalizePreferences();
		finalizeCache();
	}

	/**
	 * Finalize all memory preferences
	 */
	private void finalizePreferences() {
		// Reset the last menu position
		AppPreference.getInstance(this).putInt("menu_last_pos", 0);
	}

	/**
	 * Finalize offline cache service
	 */
	private void finalizeCache() {
		try {
			// Exceptions are printed and swallowed so that the memory and termination callbacks
			// still reach their superclass call.
			MIAServiceLocator.getInstance(this).getMIAOfflineCacheService().finalizeService();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setBackgroundState(boolean backgroundState) {
		this.backgroundState = backgroundState;
	}

	public boolean getBackgroundState() {
		return backgroundState;
	}

}
