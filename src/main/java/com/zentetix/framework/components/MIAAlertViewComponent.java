/*
 * Non-UI component that shows either a plain alert or a list-style action sheet, configured from
 * the component's "args" and updated at run time through receptors. Receptor keys set the title,
 * message and cancel title, or show the dialog. Show builds the dialog on the UI thread from the
 * current fields. A plain alert fires "onCanceled" when its button is pressed. A sheet fires
 * "onSelected_" plus the chosen action's title, one runtime signal per entry added by
 * makeJunctionableAtRuntime.
 */
package com.zentetix.framework.components;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zentetix.framework.R;
import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;
import com.zentetix.framework.utils.StringUtils;
import com.zentetix.framework.utils.UXUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each pair sets a junction key beside the name of the one-argument private method below that
 * handles it.
 */
@Receptors({
        @Receptor({"ui.alert.cancel_button_title", "cancelButtonTitle"}),
        @Receptor({"ui.alert_view.title", "alertTitle"}),
        @Receptor({"ui.alert_view.message", "alertMessage"}),
        @Receptor({"ui.alert_view.show", "alertShow"}),
})
@Signals({
        // The second element of each pair is the name given to fireSignal, as alertShow does with
        // "onCanceled".
        @Signal({"canceled", "onCanceled"}),
        @Signal({"dismiss_index", "onDismissIndex"})
})
public class MIAAlertViewComponent extends MIABaseComponent {

    private String style;
    private String title;
    private String message;
    private String cancel_button_title;
    private JSONArray other_actions;

    @Override
    public void makeJunctionableAtRuntime(Object objectInstance) {
        if (getComponent() != null && getComponent().optJSONObject("args") != null && getComponent().optJSONObject("args").optJSONArray("other_actions") != null) {
            JSONArray other_actions = getComponent().optJSONObject("args").optJSONArray("other_actions");
            for (int i = 0; i < other_actions.length(); i++) {
                JSONObject action = other_actions.optJSONObject(i);

                // For an action titled "Share" this registers the key "Sharevalue_pressed" under
                // the name "onSelected_Share", the same name alertShow fires when that row is
                // chosen.
                runtimeSignals.add(new Signal.Runtime(action.opt("title") + "value_pressed", "onSelected_"+action.opt("title")));
            }
        }
    }

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initialising properties
        style = "";
        title = "";
        message = "";
        // The default cancel title comes from resources and serves as the fallback for
        // "cancel_button_title" below.
        cancel_button_title = getResources().getString(R.string.close);
        other_actions = new JSONArray();

        // parse data from json
        // ======== style
        try {
            // Each field is read in its own try block. When "args" is missing, optJSONObject
            // returns null and the call throws, and the field keeps the default set above.
            style = getComponent().optJSONObject("args").optString("style");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // ======== title
        try {
            title = getComponent().optJSONObject("args").optString("title");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // ======== message
        try {
            message = getComponent().optJSONObject("args").optString("message");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // ======== cancel_button_title
        try {
            cancel_button_title = getComponent().optJSONObject("args").optString("cancel_button_title", cancel_button_title);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // ======== other_actions
        try {
            // Returns null when args exist without "other_actions"; the empty array is kept then.
            JSONArray parsed_actions = getComponent().optJSONObject("args").optJSONArray("other_actions");
            if (parsed_actions != null) {
                other_actions = parsed_actions;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Retaining the instance keeps the parsed and receptor-set fields across activity
        // recreation.
        setRetainInstance(true);
        componentIsReady();
    }

    @Override
    public void onComponentsReady() {
        super.onComponentsReady();
    }

    @Override
    public Object onMessageReceived(String sender_uid, String sender_component_class_name, Object message) {
        return null;
    }

    private void cancelButtonTitle(Object extras) {
        // Only String values are taken; any other type leaves the current title unchanged.
        if (extras != null && extras instanceof String) {
            cancel_button_title = extras.toString();
        }
    }

    private void alertTitle(Object extras) {
        if (extras != null && extras instanceof String) {
            title = extras.toString();
        }

    }

    private void alertMessage(Object extras) {
        if (extras != null && extras instanceof String) {
            message = extras.toString();
        }

    }

    private void alertShow(Object extras) {
        // Dialogs have to be built on the UI thread, so the work is posted there from whatever
        // thread delivers the receptor call.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Compared ignoring case. Any other style, including the empty default, gives the
                // plain alert.
                if (style.equalsIgnoreCase("action_sheet")) {
                    CharSequence[] choices = new CharSequence[other_actions.length()];

                    for (int i = 0; i < other_actions.length(); i++) {
                        // Choices keep the order of other_actions, so the clicked index `which`
                        // points back to the same action entry.
                        choices[i] = StringUtils.localizeRaw(getContext(), other_actions.optJSONObject(i).optString("title"));
                    }

                    UXUtils.showListDialog(getActivity(), title, message, choices, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Passes the row index as the signal payload.
                            fireSignal("onSelected_"+other_actions.optJSONObject(which).optString("title"), which);

                            dialog.dismiss();
                        }
                    });
                }
                else {
                    UXUtils.showCompoundAlertDialog(getActivity(), title, message, cancel_button_title, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fireSignal("onCanceled", which);

                            dialog.dismiss();
                        }
                    });
                }
            }
        });
    }
}
