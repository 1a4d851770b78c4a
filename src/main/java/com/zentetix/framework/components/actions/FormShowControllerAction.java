/*
 * Opens the screen picked by args.instance_id as a child of the current one. The intent comes from
 * NavigationFactory. Each controller_args entry becomes a string extra, and fixed child extras
 * plus the current formFieldDetailName are added before the activity is started through the
 * factory's permission-request path.
 */
package com.zentetix.framework.components.actions;

import android.app.Activity;
import android.content.Intent;

import com.zentetix.framework.components.listeners.DispatcherListener;
import com.zentetix.framework.core.NavigationFactory;

import java.util.Iterator;

import org.json.JSONObject;

public class FormShowControllerAction extends BaseAction {

    public FormShowControllerAction(JSONObject action, Activity activity, BaseAction.OnActionListener onActionListener, DispatcherListener dispatcherListener) {
        super(action, activity, onActionListener, dispatcherListener);
    }

    /**
     * Get the action settings and execute the action.
     */
    @Override
    public void execute() {
        JSONObject args = this.action.optJSONObject("args");

        JSONObject controller_args = args.optJSONObject("controller_args");

        // Used when args has no "instance_id" key.
        String instance_id = "0";

        if (args.has("instance_id")) {
            instance_id = args.optString("instance_id");
        }

        Intent inte = NavigationFactory.getInstance().getIntentByInstance(this.activity, instance_id);

        if (inte != null && controller_args != null && controller_args.length() > 0) {
            Iterator<String> iter = controller_args.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                Object value = controller_args.opt(key);

                // Only String, Integer, Float and Double values are converted; a value of any
                // other type is passed as "".
                String val_s = "";

                if (value instanceof String) {
                    val_s = (String) value;
                }

                if (value instanceof Integer) {
                    val_s = String.valueOf((Integer) value);
                }

                if (value instanceof Float) {
                    val_s = String.valueOf((Float) value);
                }

                if (value instanceof Double) {
                    val_s = String.valueOf((Double) value);
                }

                inte.putExtra(key, val_s);
            }
        }

        // When no intent is found for the instance, nothing is started and no error is reported.
        if (inte != null) {

            inte.putExtra("isChild", true);
            // Passes the current screen's formFieldDetailName on to the child; it is null when the
            // current intent lacks it.
            String parExtra = this.activity.getIntent().getStringExtra("formFieldDetailName");
            inte.putExtra("formFieldDetailName", parExtra);
            inte.putExtra("visible", "YES");

            inte.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            NavigationFactory.getInstance().startActivityAfterPermissionRequests(this.activity, inte);

        }

    }


}
