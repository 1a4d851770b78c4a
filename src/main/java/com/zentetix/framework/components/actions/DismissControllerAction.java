/*
 * Shows an OK dialog whose title and message come from args, and finishes the activity once the
 * user confirms it.
 */
package com.zentetix.framework.components.actions;

import android.app.Activity;
import android.content.DialogInterface;

import com.zentetix.framework.components.listeners.DispatcherListener;
import com.zentetix.framework.utils.UXUtils;

import org.json.JSONObject;

public class DismissControllerAction extends BaseAction {

    private String title = "";
    private String message = "";

    public DismissControllerAction(JSONObject action, Activity activity, BaseAction.OnActionListener onActionListener, DispatcherListener dispatcherListener) {
        super(action, activity, onActionListener, dispatcherListener);

        // Without "args", title and message stay "", and optString also gives "" for a missing
        // key.
        if (action != null) {
            JSONObject args = action.optJSONObject("args");
            if (args != null) {
                this.title = args.optString("title");
                this.message = args.optString("message");
            }
        }
    }

    /**
     * Shows an ok dialog and finishes the activity when it is confirmed.
     */
    @Override
    public void execute() {
        UXUtils.showOkDialog(this.activity, (this.title != null && this.title.length() > 0) ? this.title : "", (this.message != null && this.message.length() > 0) ? this.message : "", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                // The dialog is dismissed before the activity finishes; activity must have come
                // from the Activity constructor.
                activity.finish();
            }
        });
    }

}
