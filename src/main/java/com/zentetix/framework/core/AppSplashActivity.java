/*
 * Shows a splash screen while settings load, then opens either the SmartClip screen or the
 * configured main navigation, passing on any section parameters found in the launching intent.
 * onCreate builds the view and picks a bundled background image by display ratio. onStart runs a
 * SettingsTaskLoader whose callback branches on beacon settings, a stored BLE acknowledgement,
 * device BLE support and the smart clip setting. loadMainNavigation may first request location
 * permission. computeLoadMainNavigation then turns the intent extras into navigation parameters
 * and either launches the navigation activity or saves it for after login. The loader's pre and
 * post hooks toggle the loading box on the UI thread.
 */
package com.zentetix.framework.core;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.adobe.mobile.Config;
import com.zentetix.framework.MIABundle;
import com.zentetix.framework.R;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.objectstore.ObjectStore;
import com.zentetix.framework.permissions.Permission;
import com.zentetix.framework.permissions.PermissionManager;
import com.zentetix.framework.permissions.ResponseCallback;
import com.zentetix.framework.utils.ClassUtils;
import com.zentetix.framework.utils.HashMapUtils;
import com.zentetix.framework.utils.Utils;

import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The splash activity fills the transition between the application start and the moment in which the first UI element really
 * appears. It shows an image, a progress bar and a "loading" label while the settings are loaded, and then launches
 * the main navigation (or SmartClip).
 * 
 */
public class AppSplashActivity extends UIServiceBaseActivity implements BaseAsyncTask.OnBaseAsyncTaskListener, 
		  SettingsTaskLoader.OnSettingsListener {

	/* Section parameters if there is a push notification : */
	private String section_name = "";
	/**
	 * The three section fields start empty and are only overwritten in computeLoadMainNavigation;
	 * an extra that fails to read leaves the previous value in place.
	 */
	private String section_type = "";
	private String section_id = "";
	
	/* The activity: */
	Activity instance;

	/* Resources: */
	private int displayWidth;
	private TextView loadingLabel;
	private LinearLayout loadingBox;
	private ProgressBar progressBar;
	/**
	 * Holds the splash image; setBackground only fills it while it has no drawable.
	 */
	private MemCacheableImageView bgContainer;
	/**
	 * Bitmap shown by bgContainer, kept so onDestroy can recycle it.
	 */
	private Bitmap background;

	/* Intent to launch the main navigation */
	private Intent navigationIntent = null;
	/* parameters from push notification */
	private HashMap<String, String> pushDetailParams;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Puts an isSplash entry into this activity's own intent; copyBundleValue takes key, value
		// and intent, as its later calls show.
		Utils.copyBundleValue("isSplash", "isSplash",getIntent());
		
		/* Check, if there is a Menu or Dashboard activity started, should be close these */
		if (NavigationHelper.isMenuNavigation() && SlidingNavigationActivity.getMenuActivity() != null) {
			// Only the first navigation type that matches and has a live host is checked. That
			// host is finished, so the navigation opened after the splash does not sit over the
			// earlier instance.
			SlidingNavigationActivity.getMenuActivity().finish();
		} else if (NavigationHelper.isDashBoardNavigation() && DashBoardActivity.getDashBoardActivity() != null) {
			DashBoardActivity.getDashBoardActivity().finish();
		} else if (NavigationHelper.isTabBarNavigation() && AppTabBarActivity.getAppTabBarActivity() != null) {
			AppTabBarActivity.getAppTabBarActivity().finish();
		}

		/* Log the signing key hash */		
		loadFacebookHash();


		instance = this;

		// The layout must be set before the findViewById calls below. displayWidth must be set
		// before setBackground, which scales against it.
		setContentView(R.layout.splash_view_layout);
		displayWidth = com.zentetix.framework.utils.Utils.getDisplayWidth(this);

		// Created here, before the onStart loader callback reads SettingsManager.getInstance().
		SettingsManager.createInstance(getApplicationContext());
		// The analytics Config gets the application context before onResume and onPause start and
		// pause lifecycle collection.
		Config.setContext(this.getApplicationContext());

		/* Resources */
		bgContainer = (MemCacheableImageView) findViewById(R.id.background_container);
		loadingBox = (LinearLayout) findViewById(R.id.loadingBox);
		progressBar = (ProgressBar) findViewById(R.id.progress);

		/* Loading label */
		loadingLabel = (TextView) findViewById(R.id.loading_label);

		ObjectStore objectStore = new ObjectStore(this);
		// Name and id are written only when absent, so values already in the store are kept across
		// launches.
		if ( ! objectStore.contains("application_name") ) {
			objectStore.store("application_name", getResources().getString(R.string.app_name));
		}
		if ( ! objectStore.contains("application_id") ) {
			objectStore.store("application_id", getResources().getString(R.string.user_id));
		}

		int loading_box_bg_color = getResources().getColor(R.color.loading_box_bg_color);
		int loading_box_loading_color = getResources().getColor(R.color.loading_box_loading_color);
		int loading_box_text_color = getResources().getColor(R.color.loading_box_text_color);
		// Alpha defaults to fully opaque. The string resource is read as a fraction, so "0.8"
		// gives 0.8 * 255 = 204, and any read or parse failure keeps 255.
		float alpha = 255f;
		try {
			String alphaParam = getResources().getString(R.string.loading_box_bg_alpha);
			alpha = Float.parseFloat(alphaParam) * 255f;
		} catch (Exception e) {}

		// Rebuilds the colour with the computed alpha and discards any alpha the colour resource
		// had. The int cast truncates, so 204.9 becomes 204.
		loading_box_bg_color = Color.argb((int)alpha, Color.red(loading_box_bg_color), Color.green(loading_box_bg_color), Color.blue(loading_box_bg_color));
		loadingBox.setBackgroundColor(loading_box_bg_color);
		// SRC_IN tints the spinner with the loading colour while keeping its shape.
		progressBar.getIndeterminateDrawable().setColorFilter(loading_box_loading_color, PorterDuff.Mode.SRC_IN);
		loadingLabel.setTextColor(loading_box_text_color);

		/* Background: */
		setBackground();



	}

	@Override
	protected void onStart() {
		super.onStart();	

		// The anonymous callback runs when the loader finishes and chooses the next screen.
		// loader.run() below starts it, on every onStart.
		SettingsTaskLoader loader = new SettingsTaskLoader(this, this, this,
				new SettingsTaskLoaderCallbacks() {
			@Override
			public void onSettingsTaskLoaded() {
				// Beacon scanning starts whenever beacon settings exist, before app settings are
				// checked.
				if (IPConstants.ibeacons_settings != null) {
					MIABundle.getInstance().startBeaconManager();
				}
				/* If we don't have loaded any setting for now, nothing what more to do */
				if (IPConstants.app_settings == null) {
					// Without app settings, only a stack trace is printed and no next screen is
					// launched, so the splash stays up.
					try {
						throw new Exception("Settings null");

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else
				{
					/* Let's see if the user said OK on the BLE dialog : */
					boolean just_ble_shown = AppPreference.getInstance(AppSplashActivity.this).getBoolean("ble_adv_ok");
					/* If we don't have any beacons we avoid to show the BLE dialog */
					
					if ((SettingsManager.getInstance().getBeaconsSettings()==null) || (SettingsManager.getInstance().getBeaconsSettings().length==0))
					{
						// The smart clip key is compared case-insensitively, so "yes" also selects
						// SmartClip. A missing key goes to main navigation.
						String has_smartclip = IPConstants.getKeySafely("app_std_smart_clip_adv");
			        	if ((has_smartclip!=null)&& (has_smartclip.compareToIgnoreCase("YES")==0))
			        	{
			        		launchSmartClip();
			        	}else{
							loadMainNavigation();
			        	}
				
					}
					else
					{
						/* If the dialog was shown before and the user said OK will continue to the app or SmartCLip,
						 * otherway if we don't have the BLE feature we will show the dialog.
						 */
						if (just_ble_shown || haveBLE())
				        {
							// When neither holds, the choice waits for the OK button of the
							// dialog.
							String has_smartclip = IPConstants.getKeySafely("app_std_smart_clip_adv");
					        	if ((has_smartclip!=null)&& (has_smartclip.compareToIgnoreCase("YES")==0))
					        	{
					        		launchSmartClip();
					        	}else{
									loadMainNavigation();
					        	}
				        } else {
					
					       	showBLEDialog();
					    }
				
				   }
				}
				

			}
		});
		loader.run();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		Config.collectLifecycleData(this);
	}

	@Override
	protected void onPause(){

		super.onPause();
		Config.pauseCollectingLifecycleData();
	}
	private void setBackground(){
		// Does nothing once the container holds a drawable, so the later call from
		// onSettingsLoadingComplete only fills it if the first call left it empty.
		if (bgContainer.getDrawable() == null) {

			AssetManager assets = getAssets();
	
		background = null;

		int w = getResources().getDisplayMetrics().widthPixels;
		int h = getResources().getDisplayMetrics().heightPixels;
		// gcd reduces the pixel size to its lowest ratio, e.g. 1080x1920 has gcd 120 and gives
		// "9:16".
		int r = gcd(w, h);
		String s = w/r + ":" + h/r;
		double displayRatio = Utils.getDisplayRatio(this);
		// Ratio bands pick an asset: [1.3, 1.5) uses splash_4, [1.5, 1.7] splash_5 and (1.7, 1.9]
		// splash_16, so 1.6 loads splash_5. Outside all bands, background stays null and the
		// fallback below is used.
		if (displayRatio >= 1.3f && displayRatio < 1.5f)
		{
			// Catching Error as well covers failures such as running out of memory while decoding;
			// background then stays null and the fallback image applies.
			try {
				InputStream background_is = assets.open("splash/splash_4.png");
				background = BitmapFactory.decodeStream(background_is);
				background_is.close();
				
			} catch (Exception e) {
				
				e.printStackTrace();
				e.printStackTrace();
				
			} catch (Error e) {
				e.printStackTrace();

			}
		}
		if (displayRatio >= 1.5f && displayRatio <= 1.7f)
		{
			try {
				InputStream background_is = assets.open("splash/splash_5.png");
				background = BitmapFactory.decodeStream(background_is);
				background_is.close();

			} catch (Exception e) {
				e.printStackTrace();
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();

			}
		}
		if (displayRatio > 1.7f && displayRatio <= 1.9f)
		{
			try {
				InputStream background_is = assets.open("splash/splash_16.png");
				background = BitmapFactory.decodeStream(background_is);
				background_is.close();

			} catch (Exception e) {
				e.printStackTrace();
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();

			}
		}

		if (background != null){

			int bitmapWith = background.getWidth();			
			// Only images wider than the screen are scaled, keeping the aspect ratio with integer
			// maths. For example, 1440x2560 on a 1080-wide display becomes 1080 x (1080*2560/1440)
			// = 1920. Narrower images are left as they are and CENTER_CROP fits them.
			if (bitmapWith > displayWidth)
			{
				try {
					int bitmapHeigth = background.getHeight();

					int newHeight = (displayWidth * bitmapHeigth) / bitmapWith;
					background = Bitmap.createScaledBitmap(background, displayWidth, newHeight, false);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			bgContainer.setImageBitmap(background);
			bgContainer.setScaleType(ImageView.ScaleType.CENTER_CROP);

		}
		else
		{
			// Fallback when no band matched or the asset failed: the image named app_std_splash_bg
			// from ImageManager.
			background = new ImageManager(this).getImageF("app_std_splash_bg");
			bgContainer.setImageBitmap(background);
			bgContainer.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		}
	}

	/**
	 * Euclid's algorithm by recursion: gcd(1080, 1920) -> gcd(1920, 1080) -> gcd(1080, 840) ->
	 * gcd(840, 240) -> gcd(240, 120) -> gcd(120, 0) = 120.
	 */
	private int gcd(int a, int b){
		return b != 0 ? gcd(b, a % b) : a; 
	}
	/**
	 * on destroy, free some allocated Resources
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Recycles the splash bitmap and drops the reference, so its pixel memory is freed with
		// the activity.
		if (background != null){
			background.recycle();
		}
		background = null;
		bgContainer.setBackgroundDrawable(null);
	}	

	@Override
	public void onPreExecute() {
		// Visibility changes go through runOnUiThread, so they happen on the UI thread whatever
		// thread calls the hook. The box is visible while the loader runs and gone afterwards.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingBox.setVisibility(View.VISIBLE);
			}
		});

	}

	@Override
	public void onPostExecute() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingBox.setVisibility(View.GONE);
			}
		});

	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Loads navigation : if there is a push notification data, it will go directly to its section, else it will load the main
	 * menu section
	 */
	private void loadMainNavigation() {


		// With beacons configured, location permission is requested first and navigation continues
		// from the callback. With none, it continues at once.
		if ((IPConstants.ibeacons_settings != null) &&
					(IPConstants.ibeacons_settings.length > 0)) {
			PermissionManager.getInstance().buildRequest(this,
					new String[] {Manifest.permission_group.LOCATION},
					new ResponseCallback() {
				@Override
				public void onResponseReady(ArrayList<String> permissionGroupRequests,
						ArrayList<Permission> grantedList,
						ArrayList<Permission> deniedList) {
					// Continues in three cases: any permission was granted, the granted and denied
					// lists are the same size (e.g. both empty), or LOCATION is among the
					// requests. Otherwise nothing is launched and the splash remains.
					if (grantedList.size() > 0 || (grantedList.size() == deniedList.size()) || permissionGroupRequests.contains(Manifest.permission_group.LOCATION)) {
						computeLoadMainNavigation();						
					}
				}
			});

		} else {
			computeLoadMainNavigation();
		}
	}

	private void computeLoadMainNavigation() {
		// The UIService level stack is cleared first, so a pushed section, if any, is added to an
		// empty stack.
		UIService.clearLevelStack();

		// Everything below needs the bound UI service; if it is not bound, nothing happens.
		if(uiServiceBounded){
			/* is there are push parameters ? */
			Set<String> keys = null;
			if (getIntent().getExtras() != null) {
				keys = getIntent().getExtras().keySet();
			}

			if (keys != null) {
				for (Iterator<String> keysIterator = keys.iterator(); keysIterator.hasNext();) {
					String key = (String) keysIterator.next();

					getIntent().getExtras().get(key);

				}
			}

			try {

				/* the navigation intent */
				navigationIntent = new Intent(this, NavigationHelper.getNavActivity());

				/* Intent params */
				pushDetailParams = new HashMap<String, String>();

				// Each extra is read in its own try, so a missing extras bundle or a failed lookup
				// skips just that value. "c" and "ctrl" go through ClassUtils mappings; "id" is
				// used as is.
				try {					
					section_name = ClassUtils.getActivity(getIntent().getExtras().getString("c")); 
					Logger.onChannel(Channel.DEBUG, "# printing section_name : " + section_name);

				} catch (Exception e) {}			
				try {						
					section_type = ClassUtils.getSection(getIntent().getExtras().getString("ctrl"));
					Logger.onChannel(Channel.DEBUG, "# printing section_type : " + section_type);

				} catch (Exception e) {}
				try {
					section_id = getIntent().getExtras().getString("id");	
					Logger.onChannel(Channel.DEBUG, "# printing section_id : " + section_id);

				} catch (Exception e) {}

				/* If only one of section_name or section_type is given, derive the other one from it */
				if ((section_name == null) || (section_name.length()<1)) {
					// Deriving needs the other value to be longer than one character, so a
					// one-character value is not used to fill in the missing one.
					if ((section_type != null) && (section_type.length() > 1)) {
						section_name = ClassUtils.getActivityFromSection(section_type);
					}
				}
				if ((section_type == null) || (section_type.length()<1)) {
					if ((section_name != null) && (section_name.length() > 1)) {
						section_type = ClassUtils.getSectionFromActivity(section_name);
					}
				}

				/* If the values have > 0 length we put them in the values for running the activity */
				if (section_name != null && section_name.length() > 0) {
					pushDetailParams.put("c", section_name);
				}
				if (section_type != null && section_type.length() > 0) {
					pushDetailParams.put("ctrl", section_type);
				}	

				if (section_id != null && section_id.length() > 0) {
					// The id is stored under three keys, id, uniqueid and uniqid, all with the
					// same value.
					pushDetailParams.put("id", section_id);
					pushDetailParams.put("uniqueid", section_id);
					pushDetailParams.put("uniqid", section_id);
				}			

				/* here we store the parameters in navigation intent */
				for (Map.Entry<String, String> entries : pushDetailParams.entrySet()) {
					// Copies the collected parameters into the navigation intent before isChild
					// and isPush are added. Those two therefore reach the intent only inside the
					// JSON-encoded pushDetailParams extra.
					Utils.copyBundleValue(entries.getKey(), entries.getValue(), navigationIntent);
				}
				Logger.onChannel(Channel.DEBUG, "# printing values for navigation intent");
				HashMapUtils.printObjectMap(Utils.getBundleValues(navigationIntent));

				// Any parameter at all marks the navigation as opened from a push.
				if (pushDetailParams.size() > 0) {
					Utils.copyBundleValue("isPushOpened", "YES", navigationIntent);
				}

				Logger.onChannel(Channel.DEBUG, "# adding to stack ?");
				// With parameters and a bound service, the whole map is JSON-encoded into the
				// intent. The section is also pushed onto the UIService stack, except in tab bar
				// navigation.
				if ((pushDetailParams.size() > 0) && uiServiceBounded && (uiservice != null)) {
					Logger.onChannel(Channel.DEBUG, "# adding to stack !!!");

					pushDetailParams.put("isChild", "true");
					pushDetailParams.put("isPush", "true");
					Utils.copyBundleValue("pushDetailParams", JSONParser.getInstance().encode(pushDetailParams), navigationIntent);

					/* add to stack */
					if ( ! NavigationHelper.isTabBarNavigation() ) {
						UIService.addPushToStack(this, section_name, pushDetailParams);

					}
				} else {
					Logger.onChannel(Channel.DEBUG, "# not added to stack : pushDetailParams size ? "+pushDetailParams.size() + ", uiServiceBounded ? "+uiServiceBounded +", uiservice null ? "+(uiservice==null));

				}

				Utils.removeStoredData(getApplicationContext());

				// When checkStartLogin("fromSplash") returns true, nothing is launched. Instead
				// the navigation class name and intent extras are saved in the ObjectStore under
				// the post-login keys. Otherwise the service launches the navigation activity.
				if (!uiservice.checkStartLogin("fromSplash")) {
					uiservice.launchActivity(navigationIntent);
				} else {
					ObjectStore objectStore = new ObjectStore(getApplicationContext());
					objectStore.store("storedNavigationClassForPostLogin", NavigationHelper.getNavActivity().getName().toString());
					objectStore.storeMap("storedNavigationBundleForPostLogin", Utils.getBundleValues(navigationIntent));
				}				

				// The splash finishes in both branches. An exception anywhere above skips this,
				// prints the trace and leaves the splash open.
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}





	}

	private boolean haveBLE(){
		boolean haveBLE = false;
		try {
			// A failed feature query counts as no BLE, which leads to the dialog when beacons
			// exist.
			haveBLE = getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);	            
		} catch (Exception e) {
			e.printStackTrace();
		}        
		return haveBLE;
	}

	private void showBLEDialog() {
		// Show the "no BLE" dialog		
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which){
				// Only the OK button is handled. It records ble_adv_ok so later launches skip the
				// dialog, then goes on with the same case-insensitive YES check as onStart.
				case DialogInterface.BUTTON_POSITIVE:
					/* Let's set a flag to avoid to show this dialog in future */
					AppPreference.getInstance(AppSplashActivity.this).putBoolean("ble_adv_ok", true);
				
				/* Check if it's smart clip */
				String has_smartclip = IPConstants.getKeySafely("app_std_smart_clip_adv");
				if ((has_smartclip!=null)&& (has_smartclip.compareToIgnoreCase("YES")==0))
				{
					launchSmartClip();
				}else{
					loadMainNavigation();
				}
				break;  				

				}

			}
		};
		new AlertDialog.Builder(this)
		.setTitle(getApplication().getResources().getString(R.string.no_ble_title))
		.setMessage(getApplication().getResources().getString(R.string.no_ble_message))
		.setPositiveButton(android.R.string.ok, dialogClickListener)
		.show();

	}

	private void launchSmartClip() {
		// Only launches while the UI service is bound. The parent extra "splash" marks where
		// SmartClipActivity was started from, and the splash then finishes.
		if(uiServiceBounded){

			Intent inte = new Intent(this, SmartClipActivity.class);
			/* adding a boolean to know who is smart clip parent */
			inte.putExtra("parent", "splash");
			startActivity(inte);
			finish();
		}


	}

	@Override
	public void onSettingsLoadingComplete() {

		// When settings finish loading, setBackground is retried on the UI thread; it only acts if
		// the container still has no image.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				setBackground();
			}
		});
		
		
	}
	@Override
	public void onResourcesDescriptorLoaded() {
		
		
	}
	
	@Override
	public void onError() {
		
		
	}
	/**
	 * Hashes each signing certificate's bytes with "SHA" (SHA-1), Base64-encodes the digest and
	 * logs it on the DEBUG channel. A missing package or digest algorithm only prints a stack
	 * trace.
	 */
	private void loadFacebookHash(){
		PackageInfo info;
		try {
			info = getPackageManager().getPackageInfo(getApplication().
					getPackageName(), 
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md;
				md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Logger.onChannel(Channel.DEBUG, "# KeyHash:"+Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}


	}

}
