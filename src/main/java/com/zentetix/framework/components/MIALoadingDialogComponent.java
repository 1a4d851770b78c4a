package com.zentetix.framework.components;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.zentetix.framework.R;
import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;

import org.json.JSONObject;

/**
 * MIALoadingDialogComponent is a utility component that extends the
 * MIABaseComponent and represents a loading dialog that can be used
 * in order to block and override user's interaction while remote
 * data is being requested, or as a generic loading dialog.
 *
 * Two receptors are supported in order to show and hide this loading
 * dialog. Once the dialog has been dismissed it stays locked until an
 * "unlock" message is received.
 */

@Receptors({
        @Receptor({"ui.loading_view.show", "uiLoadingViewShow"}),
        @Receptor({"ui.loading_view.dismiss", "uiLoadingViewDismiss"})
})
public class MIALoadingDialogComponent extends MIABaseComponent {

    private ProgressDialog dialog;
    // Set after the first dismiss, it blocks every later show and dismiss until an "unlock"
    // message arrives.
    private boolean locked = false;
    private boolean activityAttachedBefore = false;

    @Override
    public boolean hasUI() { return false; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        dialog = new ProgressDialog(getActivity(), R.style.MaterialDialog);
        dialog.setMessage(getActivity().getString(R.string.loading));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setProgressStyle(R.style.MaterialDialog);

        componentIsReady();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The retained instance outlives its activity, so the dialog is rebuilt on the new one.
        if (activityAttachedBefore) {
            dialog = new ProgressDialog(getActivity(), R.style.MaterialDialog);
            dialog.setMessage(getActivity().getString(R.string.loading));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setProgressStyle(R.style.MaterialDialog);
        }
        activityAttachedBefore = true;
    }

    @Override
    public void onComponentsReady() {

    }

    @Override
    public Object onMessageReceived(String componentId,
                                    String componentName,
                                    Object message) {
        // The JSON message keys are checked in order. "loading" and "searching" both only ever
        // show the dialog, while "dismiss" and "unlock" are looked at only when "searching" is
        // absent.
        if (message instanceof JSONObject) {
            JSONObject value = (JSONObject) message;
            if (value.has("loading")) {
                // isShowing is checked on the calling thread, but show and dismiss run later on
                // the UI thread. Two quick messages can therefore both get past this check.
                if (!dialog.isShowing()) {
                    show();
                }
            }

            if (value.has("searching")) {
                if (!dialog.isShowing()) {
                    show();
                }
            } else if (value.has("dismiss")) {
                dismiss();
            } else if (value.has("unlock")) {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing the flag on the UI thread orders it after any show or
                            // dismiss queued earlier. A dismiss queued earlier still applies
                            // first.
                            locked = false;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private void uiLoadingViewShow(Object object) {
        show();
    }
    private void uiLoadingViewDismiss(Object object) {
        dismiss();
    }

    private void show() {
        try {
            // Dialog calls must run on the UI thread. A detached fragment has no activity, which
            // throws here and is caught.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!locked) {
                        dialog.show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismiss() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!locked && dialog.isShowing()) {
                        dialog.dismiss();
                        // Locking only after a real dismiss stops later show requests from
                        // reopening the dialog until it is unlocked.
                        locked = true;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
