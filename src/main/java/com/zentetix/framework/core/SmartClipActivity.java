package com.zentetix.framework.core;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zentetix.framework.R;
import com.zentetix.framework.objectstore.ObjectStore;
import com.zentetix.framework.utils.Utils;

/**
 * The SmartClip screen shown instead of the main navigation when the setting
 * "app_std_smart_clip_adv" is YES: a full screen clip image ("app_std_smart_clip_bg"); a tap
 * goes on to the main navigation when the splash opened it (extra "parent" = "splash"), or just
 * closes it otherwise.
 */
public class SmartClipActivity extends UIServiceBaseActivity {

	private ImageView clipView;
	private Bitmap clip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_clip_layout);

		clipView = (ImageView) findViewById(R.id.background_container);
		// May be null when the image is missing. The view then keeps what the layout set.
		clip = new ImageManager(this).getImageF("app_std_smart_clip_bg");
		if (clip != null) {
			clipView.setImageBitmap(clip);
		}

		// A tap anywhere on the frame ends the clip.
		findViewById(R.id.frame).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClipDone();
			}
		});
	}

	private void onClipDone() {
		// When opened from anywhere else, the tap only closes this screen.
		if ("splash".equals(getIntent().getStringExtra("parent"))) {
			Intent navigationIntent = new Intent(this, NavigationHelper.getNavActivity());
			// As from the splash: with a login required at start-up, the navigation is kept for
			// after the login.
			if (uiServiceBounded && uiservice.checkStartLogin("fromSplash")) {
				// In this branch nothing is started. The class name and extras are stored under
				// these keys for use after the login.
				ObjectStore objectStore = new ObjectStore(getApplicationContext());
				objectStore.store("storedNavigationClassForPostLogin", navigationIntent.getComponent().getClassName());
				objectStore.storeMap("storedNavigationBundleForPostLogin", Utils.getBundleValues(navigationIntent));
			} else {
				// Sent even while the UI service is not bound, unlike the service-routed starts.
				Utils.copyBundleValue("rawLaunch", "rawLaunch", navigationIntent);
				startActivity(navigationIntent);
			}
		}
		// Finishes in both branches, so the clip is not left below the navigation.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the bitmap from both the view and the field so it can be reclaimed.
		clipView.setImageBitmap(null);
		clip = null;
	}
}
