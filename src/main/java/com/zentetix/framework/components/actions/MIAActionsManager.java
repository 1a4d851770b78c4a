/*
 * Runs one action chosen by the "class" field of its JSON. The name is compared case-insensitively
 * with six names, and the matching action class is built with the same activity, action and
 * listeners and then run at once. A missing "class" reads as "" and matches nothing, as does an
 * unknown name; in both cases only the debug log line is written.
 */
package com.zentetix.framework.components.actions;

import android.app.Activity;

import com.zentetix.framework.components.listeners.DispatcherListener;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

import org.json.JSONObject;

public class MIAActionsManager {

    /**
     * These names are the values that "class" is matched against, ignoring case.
     */
    private static String ACTION_SERVER_CALL_NAME = "ServerCall";
    private static String ACTION_SHOW_CONTROLLER_NAME = "ShowController";
    private static String ACTION_SHOW_DIALOG_NAME = "ShowAlert";

    /* FORMS */
    private static String ACTION_FORM_SEND_NAME = "FormSend";
    private static String ACTION_FORM_SHOW_CONTROLLER_NAME = "FormShowController";
    private static String ACTION_FORM_DIALOG_DISMISS = "AlertDismissController";


    /**
     * Retrieve the action class and call the correct method
     *
     * @param action the action whose "class" selects the action to run
     */
    public static void executeAction(Activity activity, JSONObject action, BaseAction.OnActionListener onActionListener, DispatcherListener dispatcherListener) {

        // optString gives "" for a missing key, which matches none of the names below.
        String controller_class = action.optString("class");

        Logger.onChannel(Channel.DEBUG, "# MIAActionsManager.executeAction = " + controller_class);

        // The branches are tested in order and only the first match runs, so a name can start at
        // most one action.
        if (controller_class.equalsIgnoreCase(ACTION_SERVER_CALL_NAME)) {
            Logger.onChannel(Channel.DEBUG, "# ACTION : ACTION_SERVER_CALL_NAME");

            final ServerCallAction sca = new ServerCallAction(action, activity, onActionListener, dispatcherListener);
            sca.execute();

        } else if (controller_class.equalsIgnoreCase(ACTION_SHOW_CONTROLLER_NAME)) {
            Logger.onChannel(Channel.DEBUG, "# ACTION : ACTION_SHOW_CONTROLLER_NAME");

            final ShowControllerAction sca = new ShowControllerAction(action, activity, onActionListener, dispatcherListener);
            sca.execute();

        } else if (controller_class.equalsIgnoreCase(ACTION_SHOW_DIALOG_NAME)) {
            Logger.onChannel(Channel.DEBUG, "# ACTION : ACTION_SHOW_DIALOG_NAME");

            final ShowDialogAction sca = new ShowDialogAction(action, activity, onActionListener, dispatcherListener);
            sca.execute();
        } else if (controller_class.equalsIgnoreCase(ACTION_FORM_DIALOG_DISMISS)) {
            Logger.onChannel(Channel.DEBUG, "# ACTION : ACTION_FORM_DIALOG_DISMISS");

            // The dismiss action needs the Activity, since it finishes it when its dialog is
            // confirmed.
            final DismissControllerAction dca = new DismissControllerAction(action, activity, onActionListener, dispatcherListener);
            dca.execute();

        } else if (controller_class.equalsIgnoreCase(ACTION_FORM_SEND_NAME)) {
            Logger.onChannel(Channel.DEBUG, "# ACTION : ACTION_FORM_SEND_NAME");

            // Results of the form send reach onActionListener once the HTTP response arrives, not
            // when this call returns.
            final FormSendAction sca = new FormSendAction(action, activity, onActionListener, dispatcherListener);
            sca.execute();

        } else if (controller_class.equalsIgnoreCase(ACTION_FORM_SHOW_CONTROLLER_NAME)) {
            Logger.onChannel(Channel.DEBUG, "# ACTION : ACTION_FORM_SHOW_CONTROLLER_NAME");

            final FormShowControllerAction sca = new FormShowControllerAction(action, activity, onActionListener, dispatcherListener);
            sca.execute();
        }
    }

}
