/*
 * Shows a one-button alert dialog whose title, message and button caption are read from the
 * action's args when the action is constructed. Missing keys become empty strings, and the button
 * only closes the dialog.
 */
package com.zentetix.framework.components.actions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zentetix.framework.components.listeners.DispatcherListener;

import org.json.JSONObject;

public class ShowDialogAction extends BaseAction {

    private String title = "";
    private String message = "";
    private String dismiss_caption = "";

    public ShowDialogAction(JSONObject action, Activity activity, OnActionListener onActionListener, DispatcherListener dispatcherListener) {
        super(action, activity, onActionListener, dispatcherListener);
        JSONObject args = action.optJSONObject("args");
        this.title = args != null && args.has("title")? args.optString("title") : "";
        this.message = args != null && args.has("message")? args.optString("message") : "";
        this.dismiss_caption = args != null && args.has("dismiss_caption")? args.optString("dismiss_caption") : "";

    }

    @Override
    public void execute() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        // An empty title is not set, so the dialog shows no title line.
        if(title != null && title.length() > 0) {
            dialog.setTitle(title);
        }
        dialog.setMessage(message);
        dialog.setPositiveButton(dismiss_caption, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The builder is set up on the calling thread, but show() is posted to the UI thread
        // because dialogs must be shown there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });

    }

}
