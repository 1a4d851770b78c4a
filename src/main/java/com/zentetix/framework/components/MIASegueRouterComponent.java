/*
 * Routes navigation on a "dispatch_segue" message: it picks a route from args.routes by the
 * payload's "segue_route" id and starts the activity for that route's "controller_class". The
 * payload serves as the detail data. "legacy_args", "lat" and "lng" from the current activity's
 * intent are added to it, and its entries, minus three controller keys, become extras of the new
 * intent. It builds no UI and keeps nothing between messages, so it reports itself ready as soon
 * as it is created.
 */
package com.zentetix.framework.components;

import android.content.Intent;
import android.os.Bundle;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.IPConstants;
import com.zentetix.framework.core.NavigationFactory;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.provider.Factory;
import com.zentetix.framework.provider.factories.Controller;
import com.zentetix.framework.utils.HashMapUtils;
import com.zentetix.framework.utils.JSONUtils;
import com.zentetix.framework.utils.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MIASegueRouterComponent extends MIABaseComponent {

    public boolean hasUI() {
        // * The MIASegueRouterComponent DOES NOT create any UI
        return false;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        componentIsReady();
    }

    /**
     * Starts the controller described by the route, passing along the detail data.
     *
     * @param route_map
     * @param detail_data
     */
    private void dispatchSegue(final JSONObject route_map, JSONObject detail_data) {
        // optString yields an empty string when the route lacks "controller_class", including the
        // empty route returned when no id matched.
        final String class_name = route_map.optString("controller_class");
        Logger.onChannel(Channel.DEBUG, "# SEGUE ROUTER CLASS NAME IS : " + class_name);

        try {
            // A named intent from NavigationFactory is preferred. Only when that returns null is a
            // local controller class resolved through the Controller factory and wrapped in an
            // explicit intent.
            Intent ii = NavigationFactory.getInstance().getIntentByName(this.getContext(), class_name);

            // * this mechanism here it's just used to deal with local Controllers instances Creation
            if (ii == null) {
                Class controller_class = Factory.of(Controller.class).getControllerClass(class_name);
                ii = new Intent(this.getActivity(), controller_class);
            }

            // These calls write into detail_data itself, so the message payload object is changed
            // too. Values are stored as strings, and a parameter the current intent lacks is
            // skipped.
            copyParameter(detail_data, "legacy_args");
            copyParameter(detail_data, "lat");
            copyParameter(detail_data, "lng");
            Utils.copyBundleValue("isChild", true, ii);
            Utils.copyBundleValue("user_loyalty_points", IPConstants.getKeySafely("user_loyalty_points"), ii);

            // * here we put all the values except controller_args, controller_context and context_args
            HashMap<String, Object> args_map_tmp = JSONUtils.JSONObjectToHashMap(detail_data);
            args_map_tmp.remove("controller_args");
            args_map_tmp.remove("controller_context");
            args_map_tmp.remove("context_args");
            Utils.copyBundleValues(args_map_tmp, ii);

            HashMapUtils.printObjectMap(Utils.getBundleValues(ii));

            // Any failure, such as an unknown controller class, is caught below and only printed,
            // so no activity opens and the sender is not told.
            NavigationFactory.getInstance().startActivityAfterPermissionRequests(this.getActivity(), ii);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }



    /**
     * Only MessageModel events whose trigger is "dispatch_segue", ignoring case, do anything.
     * Every path returns null.
     */
    public Object onMessageReceived(final String sender_id, final String sender_name, Object event) {

        // * [MSG_MODEL]
        if (event instanceof MessageModel) {
            MessageModel msg_model = new MessageModel();
            if (event instanceof MessageModel) {
                msg_model = (MessageModel) event;
            }

            // * Check for "dispatch_segue" event
            if (msg_model.getTrigger_event().equalsIgnoreCase("dispatch_segue")) {

                JSONObject data_map = null;
                String route_id = null;
                Object route_id_obj = null;

                if (msg_model.getMessage() instanceof JSONObject) {
                    data_map = (JSONObject) msg_model.getMessage();
                } else {
                    data_map = new JSONObject();
                }

                // * --- EXTRACT THE ROUTE_ID
                if (data_map.has("segue_route") && data_map.opt("segue_route") != null) {
                    route_id_obj = data_map.opt("segue_route");
                } else {
                    route_id_obj = null;
                }
                // For example, a payload of {"segue_route": 12} gives route_id "12". A payload
                // with no segue_route, or a null one, gives "#", which only a route whose route_id
                // is "#" can match.
                route_id = route_id_obj != null ? route_id_obj.toString() : "#";

                // * --- GET THE ROUTE MAP BASING ON ROUTE_ID
                JSONObject route_map = this.getRouteById(route_id);

                // * --- DISPATCH THE SEGUE
                this.dispatchSegue(route_map, data_map);
            }
        }

        return null;
    }

    public void onComponentsReady() {

    }

    /**
     * Scans args.routes in order and returns the first entry whose route_id equals the given id,
     * ignoring case. With no routes or no match it returns an empty object, so dispatchSegue looks
     * up an empty class name.
     */
    private JSONObject getRouteById(String route_id) {
        JSONObject ret = new JSONObject();

        JSONArray routes = this.getComponent().optJSONObject("args").optJSONArray("routes");

        if (routes != null && routes.length() > 0) {
            for (int i = 0; i < routes.length(); i++) {
                JSONObject route_obj = routes.optJSONObject(i);
                if (route_obj.has("route_id") && route_obj.opt("route_id") != null) {
                    if (route_obj.optString("route_id").equalsIgnoreCase(route_id)) {
                        ret = route_obj;
                        break;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Reads the parameter from the intent that started the hosting activity. Errors are printed
     * and swallowed, so one failing parameter does not stop the segue.
     */
    private void copyParameter(JSONObject detailData, String parameter) {
        try {
            Intent main_intent = this.getActivity().getIntent();

            // * here I must go back to the main intent from the activity (new one)
            Object lat = Utils.getBundleValue(main_intent, parameter);

            if (lat != null) {
                String str = lat.toString();
                detailData.put(parameter, str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
