/*
 * A component with no view that opens a barcode scanner once camera permission is answered, then
 * passes the scanned text on as the "codeReader.result" signal. A scan starts from a "scanCode"
 * message or from the "codeReader.show" receptor. The locked flag links launch and result: it is
 * cleared only after a scan starts and set again on the first result. While locked,
 * onActivityResult ignores results.
 */
package com.zentetix.framework.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.zxing.integration.android.IntentIntegrator;
import com.zentetix.framework.R;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.GenericTabActivity;
import com.zentetix.framework.core.QRCodeReaderActivity;
import com.zentetix.framework.core.UIDataManager;
import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.permissions.Permission;
import com.zentetix.framework.permissions.PermissionManager;
import com.zentetix.framework.permissions.ResponseCallback;

import java.util.ArrayList;

/**
 * This component shows the code reader UI
 */

@Receptors({
        @Receptor({"codeReader.show", "showReader"})
})
@Signals({
        @Signal({"codeReader.result", "onResult"})
})
public class MIACodeReaderComponent extends MIABaseComponent implements UIDataManager.OnUIDataManagerListener {

    // Stays true until this component actually starts a scan.
    private boolean locked = true;

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRetainInstance(true);
        componentIsReady();
        // Starts locked on creation, so no result is accepted before a scan has been launched.
        locked = true;
    }

    /**
     * This method receives messages from the dispatcher
     * @param target_component_id the component id
     * @param target_component_name the component name
     * @param message the message
     * @return an object (in case of a return message)
     */
    @Override
    public Object onMessageReceived(String target_component_id, String target_component_name, Object message) {

        MessageModel messageModel = new MessageModel();

        if(message instanceof MessageModel)
            messageModel = (MessageModel)message;

        String trigger_event = messageModel.getTrigger_event();
        // Only "scanCode" starts a scan; every other event is ignored.
        if(!trigger_event.equalsIgnoreCase("foo")){
            if(trigger_event.equalsIgnoreCase("scanCode"))
                launchQRReader();
        }

        return null;
    }

    @Override
    public void onComponentsReady() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(!locked){
            // Re-locks before handling, so only one result is taken per launch.
            locked = true;
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The scanner returns its text in "SCAN_RESULT". Cancelled scans and null text
                    // fire nothing, and a null intent throws inside the try, so nothing fires then
                    // either.
                    String content = data.getStringExtra("SCAN_RESULT");
                    if (content != null) {
                        Logger.onChannel(Channel.DEBUG,"# QR-SCAN DATA: "+content);
                        fireSignal("onResult",content);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The superclass sees results only while unlocked; a locked result is dropped
            // entirely.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * This method is called when an error occurs
     * @param code the error code
     * @param errMessage the message shown in the dialog
     */
    @Override
    public void onError(int code, final String errMessage) {
        // The dialog is built on the UI thread, because errors may be reported from elsewhere.
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle("Errore");
                dialog.setMessage(errMessage);
                dialog.setPositiveButton("Chiudi", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    private void launchQRReader(){
        try {
            // Prefers the activity returned by GenericTabActivity and falls back to this
            // fragment's own activity when that is null.
            Activity activity = GenericTabActivity.getActivity();
            PermissionManager instance = PermissionManager.getInstance();
            if (activity == null) {
                activity = this.getActivity();
            }
            instance.buildRequest(activity,new String[]{"android.permission-group.CAMERA"},new ResponseCallback() {
                @Override
                public void onResponseReady(ArrayList<String> groupsRequested, ArrayList<Permission> granted, ArrayList<Permission> denied) {
                    // Launches when any permission was granted, or when both lists have equal
                    // size. For example, two empty lists give 0 == 0, which launches.
                    if (granted.size() > 0 || granted.size() == denied.size()) {
                        IntentIntegrator integrator = new IntentIntegrator(getActivity());
                        integrator.setCaptureActivity(QRCodeReaderActivity.class);
                        integrator.setPrompt(getResources().getString(R.string.scan_barcode));
                        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                        integrator.setCameraId(0);
                        integrator.setBeepEnabled(true);
                        integrator.setOrientationLocked(true);
                        integrator.initiateScan();
                        // Unlocks only after initiateScan, so the coming result is accepted.
                        locked = false;
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Mapped from the "codeReader.show" receptor; its argument is ignored.
    private void showReader(Object object){
        launchQRReader();
    }

}
