/*
 * Checks through Google Play services that the device's location settings can meet a high-accuracy
 * request, and shows the system resolution dialog when they can be fixed. Nothing runs until
 * activateLocationService builds the request and connects a new GoogleApiClient. onConnected then
 * submits the settings check and fires onAuthorizationChanged at once; the check's answer arrives
 * later in onResult. The dialog's outcome returns to onActivityResult under REQUEST_CHECK_SETTINGS
 * and is shown as a toast. The client is disconnected on destroy or when a new activation replaces
 * it.
 */
package com.zentetix.framework.components;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

@Receptors({
        @Receptor({"ask_always_status", "askStatusAlways"}),
        @Receptor({"ask_when_in_use_status", "askStatusWhenInUse"}),
        @Receptor({"activate_location_service", "activateLocationService"})
})
@Signals({
        @Signal({"authorization_changed", "onAuthorizationChanged"}),
})
public class MIALocationServices extends MIABaseComponent implements com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener, ResultCallback {

    /**
     * The google api client necessary to retrieve location informations
     */
    private GoogleApiClient googleApiClient;

   //For create location request
   private LocationRequest locationRequest;

    // Request code that ties the settings dialog to its result in onActivityResult; the
    // constructor sets it to 105.
    private final int REQUEST_CHECK_SETTINGS;

    /**
     * Constructor init the LocationServices component
     */
    public MIALocationServices(){
        REQUEST_CHECK_SETTINGS = 105;
    }

    @Override
    public boolean hasUI() {
        return false;
    }


   @Override
   public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
        // The component has no view, so it is retained across configuration changes and ready as
        // soon as it is created.
        setRetainInstance(true);
       componentIsReady();

    }

    @Override
    public void onDestroy() {
        // The client is null when activateLocationService never ran.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public Object onMessageReceived(String uid, String method, Object sender) {
        // No messages are handled; work starts only through the receptors.
        return null;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // connect() returns before onConnected is delivered, so locationRequest, which is built
        // after connect() in activateLocationService, is already set here.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // Asks Play services to show the dialog whenever a resolution is needed.
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result =  LocationServices.SettingsApi.checkLocationSettings(googleApiClient,builder.build());
        // This class is the ResultCallback, so the answer arrives in onResult.
        result.setResultCallback(this);

        // The signal carries no payload and fires on connection, before the settings result is
        // known.
        fireSignal("onAuthorizationChanged", null);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Logger.onChannel(Channel.DEBUG, "# Location : onConnectionSuspended : " + i);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Logger.onChannel(Channel.DEBUG, "# Location : onConnectionFailed : " + connectionResult.getErrorMessage());
    }



    @Override
    public void onResult(@NonNull Result result) {
        Logger.onChannel(Channel.DEBUG, "# Location : onResult : " + result.getStatus() );
        final Status status = result.getStatus();
        // Only these three status codes have branches; the log above still records any other code.
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                // All location settings are satisfied. The client can initialize location
                // requests here.
                Logger.onChannel(Channel.DEBUG, "# Location : NO need to show the dialog");
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                // Location settings are not satisfied. But could be fixed by showing the user
                // a dialog.
                Logger.onChannel(Channel.DEBUG, "# Location : Location settings are not satisfied. Show the user a dialog");
                try {
                    // Show the dialog by calling startResolutionForResult(),
                    // and check the result in onActivityResult().
                    Logger.onChannel(Channel.DEBUG, "# Location : Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult()");
                    // Opens the system dialog from the hosting activity with request code
                    // REQUEST_CHECK_SETTINGS (105).
                    status.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException e) {
                    // Ignore the error.
                    Logger.onChannel(Channel.DEBUG, "# Location : failed to show");
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                // Location settings are not satisfied. However, we have no way to fix the
                // settings so we won't show the dialog.
                Logger.onChannel(Channel.DEBUG, "# Location : Location settings are unavailable so not possible to show any dialog now");
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored. RESULT_OK shows "GPS enabled", and a cancel or any
        // other result shows "GPS is not enabled".
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(FacebookSdk.getApplicationContext(), "GPS enabled", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(FacebookSdk.getApplicationContext(), "GPS is not enabled", Toast.LENGTH_LONG).show();
            }
        }
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////RECEPTORS////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * @receptor The receptor when is asked to get location permission
     * @param data The incoming data
     */
    private void askStatusAlways(Object data) {

    }

    /**
     * @receptor The receptor when is asked to get location permission
     * @param data The incoming data
     */
    private void askStatusWhenInUse(Object data) {

    }

    /**
     * @receptor The receptor that activates the location service and checks the location settings
     * @param data The incoming data
     */
    private void activateLocationService(Object data) {
        // Disconnecting the previous client means repeated activation leaves only one connected
        // client.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        // The client gets the location API and uses this component for both connection and failure
        // callbacks.
        googleApiClient = new GoogleApiClient.Builder(this.getContext())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

       googleApiClient.connect();

       locationRequest = LocationRequest.create();
       locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
       // Preferred update interval is 30000 ms (30 s), and the fastest is 5 * 1000 ms (5 s).
       locationRequest.setInterval(30000);
       locationRequest.setFastestInterval(5 * 1000);
    }



}
