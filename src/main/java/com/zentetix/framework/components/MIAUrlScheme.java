/*
 * Without a UI, answers "getIntent" requests by building an ACTION_VIEW intent for a maps
 * directions URL when the "args" app_scheme is "map". The destination comes from the request's
 * extra_info lat/lng. A start point is added only when location permission was granted and the
 * device GPS gives non-zero coordinates. Permission is asked for in onComponentsReady and the
 * answer comes back asynchronously through a callback that sets permissionGranted. Other schemes
 * mark permission as granted but still produce a null intent.
 */
package com.zentetix.framework.components;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.permissions.Permission;
import com.zentetix.framework.permissions.PermissionManager;
import com.zentetix.framework.permissions.ResponseCallback;
import com.zentetix.framework.utils.LocationUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MIAUrlScheme extends MIABaseComponent {

    private boolean permissionGranted = false;
    private String app_scheme = "";

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps permissionGranted and app_scheme across configuration
        // changes.
        setRetainInstance(true);
        permissionGranted = false;
        // "args" must be present; a missing key gives "", which matches no scheme.
        app_scheme = getComponent().optJSONObject("args").optString("app_scheme");
        componentIsReady();
    }


    @Override
    public void onComponentsReady() {
        if(app_scheme.equalsIgnoreCase("map")) {
            try {
                // The callback runs later; until then permissionGranted is false, so intents carry
                // no start point.
                PermissionManager.getInstance().buildRequest(getActivity(), new String[]{Manifest.permission_group.LOCATION}, new ResponseCallback() {
                    @Override
                    public void onResponseReady(ArrayList<String> permissionsRequested, ArrayList<Permission> permissionsGranted, ArrayList<Permission> ermissionsNotGranted) {
                        // Counts as granted if any permission was granted, or if the granted and
                        // not-granted lists are the same size; two empty lists, for example, give
                        // 0 == 0 and count as granted.
                        if (permissionsGranted.size() > 0 || permissionsGranted.size() == ermissionsNotGranted.size()) {
                            permissionGranted = true;
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else{
            permissionGranted = true;
        }
    }

    @Override
    public Object onMessageReceived(String sourceUid, String sourceName, Object message) {
        Intent getIntent = null;
        MessageModel request = new MessageModel();
        if(message instanceof MessageModel){
            request = (MessageModel) message;
        }

        if (request.getTrigger_event().equalsIgnoreCase("getIntent")) {
            if(app_scheme.equalsIgnoreCase("map")) {
                if (request.getExtra_info() != null && request.getExtra_info() instanceof JSONObject) {
                    JSONObject user = new JSONObject();
                    try {
                        // These "0" defaults stay in place when permission is missing, and the
                        // zero check below then drops the start point.
                        user.put("uniqueid", "1");
                        user.put("lat", "0");
                        user.put("lng", "0");
                    }catch (JSONException je){
                        je.printStackTrace();
                    }

                    if(permissionGranted){
                        // gps[0] is stored as the latitude and gps[1] as the longitude.
                        double[] gps = LocationUtils.getGPS(getContext());
                        try {
                            user.put("lat", gps[0]);
                            user.put("lng", gps[1]);

                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                    }

                    JSONObject location = (JSONObject) request.getExtra_info();
                    // For example, extra_info {"lat":"40.1","lng":"-3.5"} gives daddr=40.1,-3.5.
                    String destination = "http://maps.google.com/maps?daddr=" + location.optString("lat") + "," + location.optString("lng");
                    if (user != null && user.has("lat") && user.has("lng")) {
                        if (user.optString("lat") != null && user.optString("lng") != null) {
                            // saddr is added only when neither coordinate reads as zero in the
                            // forms "0", "0.0" or "0.00"; a GPS value of 0.0 stored as a double
                            // comes back as "0.0" and is skipped.
                            if (!user.optString("lat").equalsIgnoreCase("0")
                                    && !user.optString("lat").equalsIgnoreCase("0.0")
                                    && !user.optString("lat").equalsIgnoreCase("0.00")
                                    && !user.optString("lng").equalsIgnoreCase("0")
                                    && !user.optString("lng").equalsIgnoreCase("0.0")
                                    && !user.optString("lng").equalsIgnoreCase("0.00")) {
                                destination += "&saddr=" + user.optString("lat") + "," + user.optString("lng");
                            }
                        }
                    }
                    getIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(destination));
                }
            }

        }
        // Null for any other trigger, for other schemes, or when extra_info is not a JSONObject.
        return getIntent;
    }
}
