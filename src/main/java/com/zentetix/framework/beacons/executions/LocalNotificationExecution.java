/*
 * Posts a system notification built from the executor's alert title, body and action id; tapping
 * it opens AppSplashActivity with no extras. Unlike the other executions it never checks which
 * screen is visible, so it fires whether or not a screen is showing.
 */
package com.zentetix.framework.beacons.executions;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.zentetix.framework.R;
import com.zentetix.framework.beacons.Executor;
import com.zentetix.framework.core.AppSplashActivity;
import com.zentetix.framework.utils.Utils;

import java.util.Random;

/**
 * A class to execute a notification as an action.
 *
 */
public class LocalNotificationExecution extends BaseExecution {

  public LocalNotificationExecution(Executor executor) {
    super(executor);
  }

  @Override
  public void execute() {

    NotificationManager notificationManager = (NotificationManager)executor.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    Intent notificationIntent = new Intent(executor.getContext(), AppSplashActivity.class);
    // A random request code makes each PendingIntent distinct, so FLAG_UPDATE_CURRENT updates only
    // this new one and not one held by an earlier notification.
    PendingIntent contentIntent = PendingIntent.getActivity(executor.getContext(), new Random().nextInt(), notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);

    // The body is shown both as the short text and as expanded BigTextStyle text; the action id is
    // the group key and each notification marks itself as the group summary.
    Notification notification = new android.support.v7.app.NotificationCompat.Builder(executor.getContext())
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(executor.getAlert_title())
            .setContentText(executor.getAlert_body())
            .setWhen(System.currentTimeMillis())
            .setDefaults(Notification.DEFAULT_ALL)
            .setLights(0xff00ff00, 500, 500)
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .setGroupSummary(true)
            .setGroup(executor.getAction_id())
            .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(executor.getAlert_body())
            )
            .build();

    // notify replaces any shown notification with the same id, so actions whose ids map to the
    // same int share one slot.
    notificationManager.notify(Utils.transformStringId(executor.getAction_id()), notification);
  }

}
