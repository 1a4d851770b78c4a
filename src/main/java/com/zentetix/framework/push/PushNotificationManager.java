/*
 * Asks the user once whether they want push notifications, registers the device with GCM when they
 * agree, and reports the outcome through PushNotificationManagerCallback. Two preference flags
 * carry state between runs, each keyed by a fixed name plus the package name: Requested marks that
 * the question is settled, and Granted stores the answer. requirePermission shows a dialog the
 * user cannot cancel on the first run, and on later runs it goes straight to registerUser or
 * reports false. registerUser picks one of three paths from the current GCM registration id and
 * the server flag, and each path, like its exception handler, ends by setting Requested, calling
 * LoyaltyManager with DAILY_ACCESS and passing the stored Granted value to the callback.
 */
package com.zentetix.framework.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.gcm.GCMRegistrar;
import com.zentetix.framework.MIABundle;
import com.zentetix.framework.R;
import com.zentetix.framework.core.AppPreference;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.utils.ApplicationUtils;
import com.zentetix.framework.utils.LoyaltyManager;
import com.zentetix.framework.utils.TaskBuilder;
import com.zentetix.framework.utils.Utils;

public class PushNotificationManager {

    /**
     * Supplies the context for the dialog, the preferences and most GCM calls; requirePermission
     * checks it for null and isFinishing before building the dialog.
     */
    private Activity activity;
    /**
     * May be null, and every place that fires it checks first.
     */
    private PushNotificationManagerCallback callback;

    /**
     * The listener which is fired when the push notifications registration is done
     */
    public interface PushNotificationManagerCallback {
        /**
         * isPushAccepted is the stored Granted flag read at the moment of the call, not whether
         * GCM registration succeeded.
         */
        public void onRequestDone(boolean isPushAccepted);
    }

    /**
     * Constructs the PushNotificationManager (the activity and callback are required to know what to do)
     *
     * @param activity the current activity
     * @param callback the callback (that will be fired when the requestPermission will finish)
     */
    public PushNotificationManager(Activity activity, PushNotificationManagerCallback callback){
        this.activity = activity;
        this.callback = callback;
        // Checks the manifest for the entries GCM needs, so a manifest that lacks them fails when
        // this object is built rather than later during registration.
        GCMRegistrar.checkManifest(activity);
    }

    /**
     * Method to start the push notifications requesting operation
     */
    public void requirePermission() {

        /**
         * First of all we check if there is an "askUserforPermissionNotificationRequested" saved parameter.
         * If yes then we shouldn't ask the user if he wants to receive push notifications becase we already did it.
         */
        boolean requested = AppPreference.getInstance(activity).getBoolean("askUserforPermissionNotificationRequested"+ ApplicationUtils.getPackageName(activity));
        Logger.onChannel(Channel.DEBUG, "@ PERMISSION ASKED ON " + "askUserforPermissionNotificationRequested" + ApplicationUtils.getPackageName(activity) + " ? " + requested);

        // if we never asked the user if they want to receive push notifications, then we ask.
        if (!requested) {

            // Exceptions while building or showing the dialog are only logged; the callback does
            // not fire and Requested stays false, so the next call asks again.
            try{

                // With a null or finishing activity nothing is shown, no flag changes and the
                // callback does not fire.
                if(activity!=null && !activity.isFinishing()){
                    Logger.onChannel(Channel.DEBUG, "@ PUSH-NOTIFICATIONS: ACTIVITY VALID, BUILDING ALERTDIALOG");

                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                    // Because the dialog cannot be cancelled, the user must press a button, and
                    // each button leads to the flags being set and the callback firing.
                    alertDialog.setCancelable(false);
                    Logger.onChannel(Channel.DEBUG, "@ PUSH-NOTIFICATIONS: BUILDING TITLE");
                    alertDialog.setTitle(R.string.notification_title);
                    Logger.onChannel(Channel.DEBUG, "@ PUSH-NOTIFICATIONS: BUILDING MESSAGE");
                    String app_name = activity.getResources().getString(R.string.app_name);
                    // The message string takes the app name as its format argument.
                    alertDialog.setMessage(activity.getString(R.string.notification_message, app_name));
                    Logger.onChannel(Channel.DEBUG, "@ PUSH-NOTIFICATIONS: BUILDING POSITIVE BUTTON");
                    alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try{
                                // Granted is written before registerUser so that the callback
                                // fired inside registerUser reports true; registerUser sets
                                // Requested itself. If either step throws, the error is printed
                                // and the dialog is still dismissed.
                                AppPreference.getInstance(activity).putBoolean("askUserforPermissionNotificationGranted"+ApplicationUtils.getPackageName(activity), true);
                                registerUser();
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        }

                    });
                    Logger.onChannel(Channel.DEBUG, "@ PUSH-NOTIFICATIONS: BUILDING NEGATIVE BUTTON");
                    alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // With Requested true, later calls skip the dialog and take the else
                            // branch, which reports false without registering.
                            AppPreference.getInstance(activity).putBoolean("askUserforPermissionNotificationRequested"+ApplicationUtils.getPackageName(activity), true);
                            AppPreference.getInstance(activity).putBoolean("askUserforPermissionNotificationGranted"+ApplicationUtils.getPackageName(activity), false);
                            dialog.dismiss();

                            if(callback!=null){
                                // Reads back the false value that was just stored.
                                callback.onRequestDone(AppPreference.getInstance(activity).getBoolean("askUserforPermissionNotificationGranted"+ApplicationUtils.getPackageName(activity)));
                            }
                        }
                    });

                    Logger.onChannel(Channel.DEBUG, "@ PUSH-NOTIFICATIONS: SHOWING!");

                    // The activity is checked again right before showing, since it may have
                    // started finishing while the dialog was being built.
                    if(!activity.isFinishing())
                        alertDialog.show();
                }

            }catch(Exception e){
                Logger.onChannel(Channel.DEBUG, "@ PUSH-NOTIFICATIONS: EXCEPTION!");
                e.printStackTrace();
            }

        } else {
            // Already asked once: registration runs without a dialog only if the user accepted,
            // and the callback reports whatever granted value was stored.
            boolean granted = AppPreference.getInstance(activity).getBoolean("askUserforPermissionNotificationGranted"+ApplicationUtils.getPackageName(activity));
            // When the answer was yes, registerUser runs again on every later call.
            if (granted) {
                registerUser();
            } else if (callback != null) {
                callback.onRequestDone(false);
            }
        }
    }

    /**
     * Registers the user to the GCMRegistrar
     */
    public void registerUser() {
        try{
            // Reads the registration id through the application context from MIABundle, while the
            // other GCM calls pass the activity.
            final String regId = GCMRegistrar.getRegistrationId(MIABundle.getInstance().getApplicationContext());

            Logger.onChannel(Channel.DEBUG, "@ registration id : " + regId);

            // check if the app is registered
            if (regId.equals("")){
                // An empty id means the device has no GCM registration yet; GCMRegistrar.register
                // only starts it, so the callback below fires before any id has arrived.
                Logger.onChannel(Channel.DEBUG, "@ registration id is empty");
                // Registration is not present, register now with GCM
                GCMRegistrar.register(activity, "YOUR_GCM_SENDER_ID");
                AppPreference.getInstance(activity).putBoolean("askUserforPermissionNotificationRequested"+ApplicationUtils.getPackageName(activity), true);
                LoyaltyManager.loyaltyCall(activity, null, LoyaltyManager.CallType.DAILY_ACCESS);

                if(callback!=null){
                    callback.onRequestDone(AppPreference.getInstance(activity).getBoolean("askUserforPermissionNotificationGranted"+ApplicationUtils.getPackageName(activity)));
                }
            }
            else {
                // The id exists and the server flag is set, so this branch registers with GCM
                // again and then does the same bookkeeping as the empty-id path.
                if (GCMRegistrar.isRegisteredOnServer(activity)){
                    Logger.onChannel(Channel.DEBUG, "@ user already registered on server");
                    GCMRegistrar.register(activity, "YOUR_GCM_SENDER_ID");

                    AppPreference.getInstance(activity).putBoolean("askUserforPermissionNotificationRequested"+ApplicationUtils.getPackageName(activity), true);
                    LoyaltyManager.loyaltyCall(activity, null, LoyaltyManager.CallType.DAILY_ACCESS);

                    if(callback!=null){
                        callback.onRequestDone(AppPreference.getInstance(activity).getBoolean("askUserforPermissionNotificationGranted"+ApplicationUtils.getPackageName(activity)));
                    }
                }
                else {
                    // Try to register again, but not on the UI thread.
                    new TaskBuilder().addWorkOperation(new TaskBuilder.WorkOperation() {

                        @Override
                        public void doWork() {
                            Logger.onChannel(Channel.DEBUG, "@ registering user to server");
                            // Sends the existing regId together with the user_id string resource
                            // through Utils.register; the post operation added below then does the
                            // same bookkeeping as the other branches.
                            Utils.register(activity, activity.getResources().getString(R.string.user_id), regId);
                        }

                    }).addPostOperation(new TaskBuilder.PostOperation() {

                        // The callback field is read when this runs, so a callback set with
                        // setCallback before then receives the result.
                        @Override
                        public void doWork() {
                            // updating the shared preferences value
                            AppPreference.getInstance(activity).putBoolean("askUserforPermissionNotificationRequested"+ApplicationUtils.getPackageName(activity), true);
                            LoyaltyManager.loyaltyCall(activity, null, LoyaltyManager.CallType.DAILY_ACCESS);

                            if(callback!=null){
                                callback.onRequestDone(AppPreference.getInstance(activity).getBoolean("askUserforPermissionNotificationGranted"+ApplicationUtils.getPackageName(activity)));
                            }
                        }
                    }).build().run();

                }
            }

        }catch(Exception e){
            // Any failure in the three paths, including a failing GCMRegistrar call, still marks
            // Requested and fires the callback, so the caller gets an answer and is not asked
            // again.
            e.printStackTrace();

            // updating the shared preferences value
            AppPreference.getInstance(activity).putBoolean("askUserforPermissionNotificationRequested"+ApplicationUtils.getPackageName(activity), true);
            LoyaltyManager.loyaltyCall(activity, null, LoyaltyManager.CallType.DAILY_ACCESS);

            if(callback!=null){
                callback.onRequestDone(AppPreference.getInstance(activity).getBoolean("askUserforPermissionNotificationGranted"+ApplicationUtils.getPackageName(activity)));
            }
        }
    }

    public PushNotificationManagerCallback getCallback() {
        return callback;
    }

    /**
     * The dialog listeners and the background post operation read this field when they run, so a
     * new callback also receives results that are still pending.
     */
    public void setCallback(PushNotificationManagerCallback callback) {
        this.callback = callback;
    }
}
