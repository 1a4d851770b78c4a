/*
 * Registered as a wakeful broadcast receiver, but its onReceive ignores every broadcast it gets.
 */
package com.zentetix.framework.core;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class UpdateApplicationReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
