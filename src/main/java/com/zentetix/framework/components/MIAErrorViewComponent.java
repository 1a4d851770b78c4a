/*
 * Shows an alert dialog for errors, using a title and message resolved once at creation. A
 * MessageModel whose trigger event is errorCodeReceived shows the default message, while a HashMap
 * trigger can supply its own text under the message key. The dialog is built inside runOnUiThread,
 * and pressing OK sends a dismiss request through the dispatcher to components named loading_view.
 */
package com.zentetix.framework.components;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zentetix.framework.R;
import com.zentetix.framework.components.models.MessageModel;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mostra un dialog di errore con il titolo di default e il messaggio di default o quello ricevuto.
 */
public class MIAErrorViewComponent extends MIABaseComponent {

    /**
     * Comes from the warning string resource, or is the literal warning if that lookup throws.
     */
    private String defErrorTitle;
    /**
     * Resolved from args.message, which may name a string resource or hold the text itself.
     */
    private String defErrorMessage;

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        try{
            defErrorTitle = getActivity().getResources().getString(R.string.warning);
        }catch(Exception e){
            defErrorTitle = "warning";
            e.printStackTrace();
        }

        try{
            // args.message is first treated as a string resource name; getIdentifier returns 0
            // when no such resource exists, getString then throws, and the catch keeps the raw
            // text. Example: a value naming an existing string resource yields its localized text,
            // any other value is shown as written.
            defErrorMessage = getActivity().getResources().getString(getContext().getApplicationContext().getResources().getIdentifier(getComponent().optJSONObject("args").optString("message"), "string", getActivity().getPackageName()));
        }catch(Exception e){
            defErrorMessage = getComponent().optJSONObject("args").optString("message");
            e.printStackTrace();
        }


        // segnalare al controller che il componente risulta al 100% ok
        componentIsReady();
    }

    @Override
    public Object onMessageReceived(String componentId, String componentName, Object trigger) {

        // Other trigger types are ignored, and every path returns null, so dispatcher callers get
        // no answer from this component.
        if(trigger instanceof MessageModel) {
            // The event name is compared ignoring case; nothing else in the model is read, only
            // the defaults are shown.
            if (((MessageModel) trigger).getTrigger_event().compareToIgnoreCase("errorCodeReceived") == 0) {
                // If the fragment is detached, getActivity returns null, the catch swallows the
                // failure and no dialog appears.
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showError(defErrorTitle, defErrorMessage);
                        }
                    });
                } catch (Exception e ) {
                    e.printStackTrace();
                }
            }
        }else if(trigger instanceof HashMap){
            // The cast is unchecked; the message entry is cast to String, and a missing or null
            // entry falls back to the default message.
            final HashMap<String, Object> data = (HashMap<String, Object>) trigger;

            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showError(defErrorTitle, (data.get("message") == null) ? defErrorMessage : (String)data.get("message"));
                    }
                });
            } catch (Exception e ) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Nothing to do once all components are ready, because the defaults were already set in
     * onCreate.
     */
    @Override
    public void onComponentsReady() {
    }

    private void showError(String title, String message){
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(title);
        // A null message is shown as an empty string.
        dialog.setMessage((message == null) ? "" : message);
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                JSONObject data = new JSONObject();
                try {
                    data.put("dismiss", "dismiss");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // After closing, the JSON {"dismiss":"dismiss"} goes to every component whose name
                // matches loading_view ignoring case.
                getDispatcher().dispatchMessageByComponentName("loading_view", data);
            }
        });
        dialog.show();
    }

}
