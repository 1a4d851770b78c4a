/*
 * Encoder serializes beacon events for an Executor into JSON text, with one method each for
 * region, proximity and action events. Each builds a "drop" object with event type, timestamp, an
 * optional session token and an event-specific "summary", then addExtensionData adds device and
 * app fields, and encode wraps the result as a string inside a one-element JSON array. The device
 * and app fields are computed on first use and cached in static fields for the rest of the
 * process.
 */
package com.zentetix.framework.beacons;

import android.os.Build;
import android.provider.Settings;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.MIABundle;
import com.zentetix.framework.R;
import com.zentetix.framework.beacons.actions.Action;
import com.zentetix.framework.core.SessionProvider;
import com.zentetix.framework.core.UIService;
import com.zentetix.framework.utils.InstallationUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Encoder {

    /**
     * Static caches shared by all calls and kept for the process lifetime; each is filled the
     * first time addExtensionData needs it.
     */
    private static String device_id = null,
            app_installation_id = null,
            app_session_id = null,
            device_model = null,
            device_os_version = null,
            app_version = null,
            platform = null;

    /**
     * Needs an event whose region and action are set; a missing region throws
     * NullPointerException, which the JSONException handler does not catch.
     */
    public static String encodeRegionEvent(Executor executor) {
        JSONObject drop = new JSONObject();
        try {

            drop.put("event_type", "region");
            drop.put("timestamp", System.currentTimeMillis());

            // The token is included only when it is longer than one character, so empty or
            // one-character tokens are left out.
            if( SessionProvider.getSessionToken(executor.getContext()).length() > 1 ) {
                drop.put("token", SessionProvider.getSessionToken(executor.getContext()));
            }

            JSONObject summary = new JSONObject();
            summary.put("major", executor.getEvent().getRegion().getMajor());
            summary.put("proximityUUID", executor.getEvent().getRegion().getProximityUUID().toUpperCase());
            // With no visible activity the event counts as "background", otherwise "foreground".
            summary.put("app_state", (UIService.getVisibleActivity() == null) ? "background" : "foreground");
            // Any action type other than REGION_ENTERING is reported as "regionLeaving".
            summary.put("region_action", (executor.getEvent().getAction().getActionType() == Action.Type.REGION_ENTERING) ? "regionEntering" : "regionLeaving");

            drop.put("summary", summary);

        } catch (JSONException je) {
            je.printStackTrace();
        }

        // A JSONException while building still returns the drop with whatever fields were added
        // before the failure.
        return encode( addExtensionData(executor, drop) );
    }

    /**
     * Needs the event's beacon and scan data; the summary carries the beacon identity plus
     * proximity, accuracy and RSSI from the scan.
     */
    public static String encodeProximityEvent(Executor executor) {
        JSONObject drop = new JSONObject();
        try {

            drop.put("event_type", "proximity");
            drop.put("timestamp", System.currentTimeMillis());

            if( SessionProvider.getSessionToken(executor.getContext()).length() > 1 ) {
                drop.put("token", SessionProvider.getSessionToken(executor.getContext()));
            }

            JSONObject summary = new JSONObject();
            summary.put("uuid", executor.getEvent().getBeacon().getProximityUUID().toUpperCase());
            summary.put("major", executor.getEvent().getBeacon().getMajor());
            summary.put("minor", executor.getEvent().getBeacon().getMinor());
            // The scan data's action type as text, in lower case.
            summary.put("proximity", executor.getEvent().getScanData().getActionType().toString().toLowerCase());
            summary.put("accuracy", executor.getEvent().getScanData().getAccuracy());
            summary.put("rssi", executor.getEvent().getScanData().getRssi());

            drop.put("summary", summary);

        } catch (JSONException je) {
            je.printStackTrace();
        }

        return encode( addExtensionData(executor, drop) );
    }

    /**
     * Copies every action argument into the summary except "controller_args", "schedule" and
     * "transition", which are converted from maps to JSON objects separately.
     */
    public static String encodeActionEvent(Executor executor) {
        JSONObject drop = new JSONObject();

        try {

            drop.put("event_type", "action");
            drop.put("timestamp", System.currentTimeMillis());

            if( SessionProvider.getSessionToken(executor.getContext()).length() > 1 ) {
                drop.put("token", SessionProvider.getSessionToken(executor.getContext()));
            }

            JSONObject summary = new JSONObject();
            summary.put("class", executor.getEvent().getAction().getActionClass());
            for (Map.Entry<String, Object> entry : executor.getEvent().getAction().getActionArgs().entrySet()) {
                // The keys are compared ignoring case, so a key spelled "Schedule" is also skipped
                // here.
                if( !entry.getKey().equalsIgnoreCase("controller_args") && !entry.getKey().equalsIgnoreCase("schedule") && !entry.getKey().equalsIgnoreCase("transition") ) {
                    summary.put(entry.getKey(), entry.getValue());
                }
            }

            // Each of the three special arguments is added only when present and non-null, and
            // must be a LinkedTreeMap or the cast fails.
            if( executor.getEvent().getAction().getActionArgs().containsKey("controller_args")
                    && executor.getEvent().getAction().getActionArgs().get("controller_args") != null ) {

                LinkedTreeMap<String, Object> controller_args =
                        (LinkedTreeMap<String, Object>)executor.getEvent().getAction().getActionArgs().get("controller_args");

                JSONObject controller_args_obj = convertKeyValueToJSON(controller_args);
                summary.put("controller_args", controller_args_obj);
            }

            if( executor.getEvent().getAction().getActionArgs().containsKey("schedule")
                    && executor.getEvent().getAction().getActionArgs().get("schedule") != null ) {

                LinkedTreeMap<String, Object> schedule =
                        (LinkedTreeMap<String, Object>)executor.getEvent().getAction().getActionArgs().get("schedule");
                JSONObject schedule_obj = convertKeyValueToJSON(schedule);
                summary.put("schedule", schedule_obj);

            }

            if( executor.getEvent().getAction().getActionArgs().containsKey("transition")
                    && executor.getEvent().getAction().getActionArgs().get("transition") != null ) {

                LinkedTreeMap<String, Object> transition =
                        (LinkedTreeMap<String, Object>)executor.getEvent().getAction().getActionArgs().get("transition");
                JSONObject transition_obj = convertKeyValueToJSON(transition);
                summary.put("transition", transition_obj);
            }

            drop.put("summary", summary);

        } catch (JSONException je) {
            je.printStackTrace();
        }


        return encode( addExtensionData(executor, drop) );
    }

    /**
     * Returns null for a null drop; otherwise it adds the cached fields plus the compass headings,
     * which are read fresh on each call.
     */
    private static JSONObject addExtensionData(Executor executor, JSONObject drop) {
        if (drop == null) return null;

        try{
            // Generate device_id only once and use it from now on
            if (device_id == null) device_id = Settings.Secure.getString(executor.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

            // Generate app_installation_id only once and use it from now on
            if (app_installation_id == null) app_installation_id = InstallationUtils.getInstallationId(executor.getContext());

            // Generate app_session_id only once and use it from now on
            if (app_session_id == null) app_session_id = InstallationUtils.getSessionId();

            // Generate device_model only once and use it from now on
            if (device_model == null) device_model = Build.MANUFACTURER + "-" + Build.MODEL;

            // Generate device_os_version only once and use it from now on
            if (device_os_version == null) device_os_version = "" + Build.VERSION.SDK_INT;

            // Generate app_version only once and use it from now on
            if (app_version == null) app_version = executor.getContext().getString(R.string.version_name);

            // Generate platform only once and use it from now on
            if (platform == null) platform = "android";

            drop.put("device_id", device_id);
            drop.put("app_installation_id", app_installation_id);
            drop.put("app_session_id", app_session_id);
            // Reads the heading from the current MIABundle Space, so a Space must have been
            // started before any event is encoded.
            drop.put("user_heading_magnetic", MIABundle.getSpace().getCompass().getUserHeadingMagnetic());
            drop.put("user_heading_true", MIABundle.getSpace().getCompass().getUserHeadingTrue());
            drop.put("device_model", device_model);
            drop.put("device_os_version", device_os_version);
            drop.put("app_version", app_version);
            drop.put("platform", platform);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return drop;

    }

    private static String encode(JSONObject jsonObject) {
        // The drop is put as one string element, so the output has the form ["{...}"], with inner
        // quotes escaped by JSONArray.
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(jsonObject.toString().replaceAll("\"","\\\""));

        return jsonArray.toString();
    }

    /**
     * Copies a Gson map into a JSONObject, turning nested maps into nested objects; for example
     * {a:{b:1}} becomes {"a":{"b":1}}, and other values are put as they are.
     */
    public static JSONObject convertKeyValueToJSON(LinkedTreeMap<String, Object> ltm) {

        JSONObject jsonObject = new JSONObject();
        Object o[] = ltm.entrySet().toArray();

        for ( int i = 0; i < o.length; i++ ) {

            Map.Entry me = (Map.Entry)o[i];
            try {

                // Nested maps become nested JSON objects
                if( me.getValue() instanceof LinkedTreeMap ) {
                    // The recursion goes as deep as the map nests, so a map that contains itself
                    // would never end.
                    jsonObject.put(me.getKey().toString(), convertKeyValueToJSON((LinkedTreeMap)me.getValue()));
                } else {
                    jsonObject.put(me.getKey().toString(), me.getValue());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return jsonObject;
    }

}
