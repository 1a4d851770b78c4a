/*
 * Runs a beacon action that shows a named controller, taking one of three paths. The class
 * "AchievementDialog" reads templates and an action name, value and message from nested controller
 * args, calls the register-points URL on a background thread, and shows an action dialog when the
 * reply succeeds. Otherwise, if a suitable screen is visible, it launches the controller's
 * activity over it unless that controller with the same uniqueid is already showing. If no
 * suitable screen is visible, it posts a notification that opens the splash screen with the target
 * controller in extras.
 */
package com.zentetix.framework.beacons.executions;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.R;
import com.zentetix.framework.beacons.Executor;
import com.zentetix.framework.core.AppSplashActivity;
import com.zentetix.framework.core.FacebookRegistrationActivity;
import com.zentetix.framework.core.LoginViewActivity;
import com.zentetix.framework.core.LoginViewActivityNew;
import com.zentetix.framework.core.NavigationFactory;
import com.zentetix.framework.core.PasswordRecoverActivity;
import com.zentetix.framework.core.RegistrationViewActivity;
import com.zentetix.framework.core.RegistrationViewActivityNew;
import com.zentetix.framework.core.SessionProvider;
import com.zentetix.framework.core.UIService;
import com.zentetix.framework.core.UrlsFactory;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.provider.Factory;
import com.zentetix.framework.provider.factories.Controller;
import com.zentetix.framework.utils.ClassUtils;
import com.zentetix.framework.utils.ConnectionUtils;
import com.zentetix.framework.utils.HashMapUtils;
import com.zentetix.framework.utils.StringUtils;
import com.zentetix.framework.utils.Utils;

import java.util.HashMap;
import java.util.Random;

/**
 * A class to show a controller.
 *
 */
public class ShowControllerExecution extends BaseExecution {

  public ShowControllerExecution(Executor executor) {
    super(executor);
  }

  @Override
  public void execute() {
    // Read once and reused by the second branch's checks, so both refer to the same screen.
    Activity activity = UIService.getVisibleActivity();
    if(activity!=null) {
      Logger.onChannel(com.zentetix.framework.logger.Channel.DEBUG, "SPCL : "+activity.getClass().getSimpleName());
    }
    // TODO - REFACTOR THIS METHOD.
    if (executor.getController_class().equalsIgnoreCase("AchievementDialog")) {
      // All five start empty, so any missing or null arg is sent and shown as an empty string.
      String ui_tmpl = "";
      String animation_tmpl = "";
      String action_name = "";
      String action_value = "";
      String action_message = "";

      // containsKey plus the null check means a key holding JSON null keeps the empty default; a
      // non-string value would fail the cast.
      if (executor.getController_args().containsKey("ui_tmpl")  && executor.getController_args().get("ui_tmpl") != null) {
        ui_tmpl = (String)executor.getController_args().get("ui_tmpl");
      }

      if (executor.getController_args().containsKey("animation_tmpl")  && executor.getController_args().get("animation_tmpl") != null) {
        animation_tmpl = (String)executor.getController_args().get("animation_tmpl");
      }

      // "action" is read as a nested map, the type Gson uses for nested JSON objects.
      if (executor.getController_args().containsKey("action")  && executor.getController_args().get("action") != null) {
        if (((LinkedTreeMap<String,Object>)executor.getController_args().get("action")).containsKey("name") && ((LinkedTreeMap<String,Object>)executor.getController_args().get("action")).get("name") != null) {
          action_name = (String)((LinkedTreeMap<String,Object>)executor.getController_args().get("action")).get("name");
        }
      }

      // value and message sit one level deeper, under action.args. Numbers become whole-number
      // text: Gson reads a JSON number into an Object as Double, so 25.0 gives "25" and 7.9 gives
      // "7" because intValue truncates. Any other type, such as a Boolean, leaves the empty
      // default.
      if (executor.getController_args().containsKey("action")  && executor.getController_args().get("action") != null) {
        if (((LinkedTreeMap<String,Object>)executor.getController_args().get("action")).containsKey("args") && ((LinkedTreeMap<String,Object>)executor.getController_args().get("action")).get("args") != null) {
          if (((LinkedTreeMap<String,Object>)((LinkedTreeMap<String,Object>)executor.getController_args().get("action")).get("args")).containsKey("value") && ((LinkedTreeMap<String,Object>)((LinkedTreeMap<String,Object>)executor.getController_args().get("action")).get("args")).get("value") != null) {
            if (((LinkedTreeMap<String,Object>)((LinkedTreeMap<String,Object>)executor.getController_args().get("action")).get("args")).get("value") instanceof Integer) {
              action_value = ""+((Integer)((LinkedTreeMap<String,Object>)((LinkedTreeMap<String,Object>)executor.getController_args().get("action")).get("args")).get("value")).intValue();
            } else if (((LinkedTreeMap<String,Object>)((LinkedTreeMap<String,Object>)executor.getController_args().get("action")).get("args")).get("value") instanceof Double) {
              action_value = ""+((Double)((LinkedTreeMap<String,Object>)((LinkedTreeMap<String,Object>)executor.getController_args().get("action")).get("args")).get("value")).intValue();
            } else if (((LinkedTreeMap<String,Object>)((LinkedTreeMap<String,Object>)executor.getController_args().get("action")).get("args")).get("value") instanceof String) {
              action_value = (String)((LinkedTreeMap<String,Object>)((LinkedTreeMap<String,Object>)executor.getController_args().get("action")).get("args")).get("value");
            }
          }

          // message gets the same conversion, so a numeric message 3.0 becomes "3".
          if (((LinkedTreeMap<String,Object>)((LinkedTreeMap<String,Object>)executor.getController_args().get("action")).get("args")).containsKey("message") && ((LinkedTreeMap<String,Object>)((LinkedTreeMap<String,Object>)executor.getController_args().get("action")).get("args")).get("message") != null) {
            if (((LinkedTreeMap<String,Object>)((LinkedTreeMap<String,Object>)executor.getController_args().get("action")).get("args")).get("message") instanceof Integer) {
              action_message = ""+((Integer)((LinkedTreeMap<String,Object>)((LinkedTreeMap<String,Object>)executor.getController_args().get("action")).get("args")).get("message")).intValue();
            } else if (((LinkedTreeMap<String,Object>)((LinkedTreeMap<String,Object>)executor.getController_args().get("action")).get("args")).get("message") instanceof Double) {
              action_message = ""+((Double)((LinkedTreeMap<String,Object>)((LinkedTreeMap<String,Object>)executor.getController_args().get("action")).get("args")).get("message")).intValue();
            } else if (((LinkedTreeMap<String,Object>)((LinkedTreeMap<String,Object>)executor.getController_args().get("action")).get("args")).get("message") instanceof String) {
              action_message = (String)((LinkedTreeMap<String,Object>)((LinkedTreeMap<String,Object>)executor.getController_args().get("action")).get("args")).get("message");
            }
          }
        }
      }

      // The values taken from the args are what the dialog shows unless the server reply replaces
      // them.
      AchievementDialogTask task = new AchievementDialogTask(ui_tmpl, animation_tmpl, action_name, action_value, action_message);
      // Only the message is UTF-8 encoded before going into the URL; name and value pass as they
      // are. The whole URL is the task's single param, read as params[0], and the application id
      // comes from the executor's object store.
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{UrlsFactory.getRegisterPoints(SessionProvider.getSessionToken(executor.getContext()), executor.getObjectStore().get("application_id", String.class), StringUtils.encodeUTF8(action_message), action_name, action_value)});

    } else if ((activity != null) && (!Utils.hasBundleValue(activity.getIntent(), "isChild")) && !(activity instanceof LoginViewActivity) && !(activity instanceof LoginViewActivityNew) && !(activity instanceof RegistrationViewActivity) && !(activity instanceof RegistrationViewActivityNew) && !(activity instanceof FacebookRegistrationActivity) && !(activity instanceof PasswordRecoverActivity)) {
        // Launches only if the visible screen is another controller or shows another item: its
        // class simple name is compared case-insensitively with controller_class, and its uniqueid
        // extra with the args' uniqueid. The defaults "-1" and "-2" differ, so missing ids never
        // match; for example, the same class with no uniqueid on either side compares "-1" with
        // "-2" and relaunches.
        if (((activity.getClass()==null) || (!activity.getClass().getSimpleName().equalsIgnoreCase(executor.getController_class()))) || !(((Utils.getBundleValue(activity.getIntent(), "uniqueid")!=null) ? Utils.getBundleValue(activity.getIntent(), "uniqueid").toString(): "-1")).equalsIgnoreCase((executor.getController_args()!=null) && executor.getController_args().containsKey("uniqueid") && executor.getController_args().get("uniqueid")!=null ? executor.getController_args().get("uniqueid").toString(): "-2")) {
          // controller_class is mapped to a section and back to an activity name before the
          // Controller factory resolves the class; the notification path below uses the same
          // mapping.
          Intent intent = new Intent(executor.getContext(), Factory.of(Controller.class).getControllerClass(ClassUtils.getActivityFromSection(ClassUtils.getSectionFromActivity(executor.getController_class()))));
          if (executor.getController_args() != null) {
            // The args become intent extras, which is how a uniqueid arg reaches the new screen's
            // intent for the check above.
            Utils.copyBundleValues(HashMapUtils.linkedTreeMapToHashMap(executor.getController_args()),intent);
          }
          // Flags the launched screen, so later executions that find it visible skip this branch
          // and post a notification instead.
          Utils.copyBundleValue("isChild", true, intent);
          NavigationFactory.getInstance().startActivityAfterPermissionRequests(activity,intent);
        }

    } else {

      // Reached when no screen is visible, the visible screen is a child, or it is a login,
      // registration or password screen. The splash activity gets the target in the extras "c"
      // (resolved class), "ctrl" (section) and "id".
      NotificationManager notificationManager = (NotificationManager)executor.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
      Intent notificationIntent = new Intent(executor.getContext(), AppSplashActivity.class);
      notificationIntent.putExtra("c", Factory.of(Controller.class).getControllerClass(ClassUtils.getActivityFromSection(ClassUtils.getSectionFromActivity(executor.getController_class()))));
      notificationIntent.putExtra("ctrl", ClassUtils.getSectionFromActivity(executor.getController_class()));
      // Falls back to "0" when controller args are null, as the check above allows, or lack a
      // uniqueid.
      notificationIntent.putExtra("id", (executor.getController_args() != null && executor.getController_args().get("uniqueid") != null) ? executor.getController_args().get("uniqueid").toString(): "0");
      // With CLEAR_TOP and SINGLE_TOP, if a splash activity is already in the task, the activities
      // above it are closed and it receives this intent instead of a new instance being created.
      notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      // A random request code gives each notification its own PendingIntent, so its extras are not
      // overwritten by a later one.
      PendingIntent contentIntent = PendingIntent.getActivity(executor.getContext(), new Random().nextInt(), notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);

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

      // Same id scheme as the plain notification action: a notification with the same id replaces
      // this one.
      notificationManager.notify(Utils.transformStringId(executor.getAction_id()), notification);
    }
  }

  /**
   * doInBackground runs on the thread pool and onPostExecute on the main thread, so the network
   * call stays off the UI thread while the dialog is shown on it.
   */
  private class AchievementDialogTask extends AsyncTask<String, Void, HashMap> {

    /**
     * value and message hold the args-derived text and may be overwritten by the server reply in
     * onPostExecute.
     */
    private String ui_tmpl;
    private String animation_tmpl;
    private String name;
    private String value;
    private String message;

    public AchievementDialogTask(String ui_tmpl, String animation_tmpl, String name, String value, String message) {
      this.ui_tmpl = ui_tmpl;
      this.animation_tmpl = animation_tmpl;
      this.name = name;
      this.value = value;
      this.message = message;
    }

    @Override
    protected HashMap doInBackground(String... params) {
      Logger.onChannel(Channel.DEBUG, "BCNL CALLING LOYALTY POINTS : " + params[0]);
      // The reply is handed to onPostExecute as it is; a null reply shows no dialog.
      return ConnectionUtils.get(params[0]);
    }

    @Override
    protected void onPostExecute(HashMap result) {
      super.onPostExecute(result);

      if (result != null) {
        // A reply with no "code" key counts as success; otherwise the code must read "200" as
        // text. For example, {"value": 10} with no code goes on to the dialog.
        if (!result.containsKey("code") || (result.get("code")!=null && result.get("code").toString().equalsIgnoreCase("200"))) {
          // Checked after the network call because the visible screen may have changed meanwhile;
          // with none visible, the result is dropped.
          if (UIService.getVisibleActivity() != null) {
            // Server value and message override the args with the same conversion, so a value of
            // 12.0 shows as "12".
            if (result.containsKey("value") && result.get("value") != null) {
              if (result.get("value") instanceof Integer) {
                value = ""+((Integer)result.get("value")).intValue();
              } else if (result.get("value") instanceof Double) {
                value = ""+((Double)result.get("value")).intValue();
              } else if (result.get("value") instanceof String) {
                value = (String)result.get("value");
              }
            }

            if (result.containsKey("message") && result.get("message") != null) {
              if (result.get("message") instanceof Integer) {
                message = ""+((Integer)result.get("message")).intValue();
              } else if (result.get("message") instanceof Double) {
                message = ""+((Double)result.get("message")).intValue();
              } else if (result.get("message") instanceof String) {
                message = (String)result.get("message");
              }
            }

            // Arguments go in the order message, value, animation template, UI template.
            UIService.showActionDialog(message, value, animation_tmpl, ui_tmpl);
          }
        }
      }
    }
  }

}
