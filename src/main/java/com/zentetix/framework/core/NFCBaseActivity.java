package com.zentetix.framework.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zentetix.framework.mcommerce.CartPanel;
import com.zentetix.framework.permissions.PermissionManager;
import com.zentetix.framework.social.SharePanel;
import com.zentetix.framework.utils.ActivityUtils;

/**
 * Root of the framework's activities: a support FragmentActivity that keeps its own context,
 * the share and cart panels it may open, plays the navigation transitions and hands the answers
 * of the runtime permission dialogs on to the {@link PermissionManager}.
 */
public class NFCBaseActivity extends FragmentActivity {

	protected Context mContext;

	/* Panels opened over the activity content; back closes them first */
	protected SharePanel sharePanel;
	protected CartPanel cartPanel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is the activity itself, not the application context.
		mContext = this;

		ActivityUtils.overrideEnterTransition(this);
	}

	@Override
	public void finish() {
		super.finish();

		// The transition only takes effect right after finish, so it comes after super.finish().
		ActivityUtils.overrideExitTransition(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super runs first, so fragments that started a request still get their result.
		super.onActivityResult(requestCode, resultCode, data);

		// The share intents are started for a result; the panel that started them reports it.
		if (sharePanel != null) {
			sharePanel.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// super runs first, so answers to requests made by fragments reach them too.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// The manager asks one permission at a time; this answer lets it ask the next one or
		// report the whole request.
		PermissionManager.getInstance().onRequestPermissionsResult(this, requestCode, grantResults);
	}
}
