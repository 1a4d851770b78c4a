/*
 * Opens another controller screen described by the action's args. An Intent is built either from a
 * controller instance id through NavigationFactory or from a controller class looked up in the
 * Controller factory. controller_context and controller_args are copied into its extras, with
 * isChild always set to true. The screen is started from an Activity when one is known, or else
 * from the plain Context.
 */
package com.zentetix.framework.components.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.components.listeners.DispatcherListener;
import com.zentetix.framework.core.JSONParser;
import com.zentetix.framework.core.NavigationFactory;
import com.zentetix.framework.core.UIService;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.provider.Factory;
import com.zentetix.framework.provider.factories.Controller;
import com.zentetix.framework.utils.ClassUtils;
import com.zentetix.framework.utils.HashMapUtils;
import com.zentetix.framework.utils.Utils;

import java.util.Iterator;

import org.json.JSONObject;

public class ShowControllerAction extends BaseAction {

    public ShowControllerAction(JSONObject action, Activity activity, OnActionListener onActionListener, DispatcherListener dispatcherListener) {
        super(action, activity, onActionListener, dispatcherListener);
    }
    public ShowControllerAction(JSONObject action, Context context, OnActionListener onActionListener, DispatcherListener dispatcherListener) {
        super(action, context, onActionListener, dispatcherListener);
    }

    @Override
    public void execute() {

        // Built with only a Context, the action borrows the visible activity. If none is visible,
        // activity stays null and the Context branch at the end is used.
        if(activity == null){
            if(UIService.getVisibleActivity() != null){
                activity = UIService.getVisibleActivity();
            }
        }

        Intent intent = null;
        JSONObject args = action != null && action.has("args")? action.optJSONObject("args") : new JSONObject();
        // With no controller_context, the controller_args object also serves as the context, so
        // its keys are copied by both steps below.
        JSONObject controller_context = args != null && args.has("controller_context")? args.optJSONObject("controller_context") : args != null && args.has("controller_args")? args.optJSONObject("controller_args") : new JSONObject();
        JSONObject controller_args = args != null && args.has("controller_args")? args.optJSONObject("controller_args") : args != null && args.has("controller_args")? args.optJSONObject("controller_args") : new JSONObject();
        String controller_class = args != null && args.has("controller_class")? ClassUtils.convertFromLegacyName(args.optString("controller_class")) : null;
        String controller_instance_id = args != null && args.has("controller_instance_id")? args.optString("controller_instance_id") : null;


        // An instance id wins over a class when both are given.
        if(controller_instance_id != null){
            Logger.onChannel(Channel.DEBUG, "# i have to launch an activity by component-instance");
            try {
                intent = NavigationFactory.getInstance().getIntentByInstance(activity, controller_instance_id);
            }catch(Exception e){
                e.printStackTrace();
            }
        }else{
            Logger.onChannel(Channel.DEBUG, "# i have to launch an activity by component-class");
            try {
                // Lookup failures are only printed and leave intent null.
                intent = new Intent(activity, Factory.of(Controller.class).getControllerClass(ClassUtils.convertFromLegacyName(controller_class)));
            }catch(Exception e){
                e.printStackTrace();
            }

        }

        try {

            if (controller_context != null && intent != null) {
                Iterator<String> keys = controller_context.keys();
                while(keys.hasNext()) {
                    String key = keys.next();
                    Object val = controller_context.opt(key);
                    // Each top-level context value becomes an extra under its own key.
                    Utils.copyBundleValue(key, val, intent);
                }
            }

            Utils.copyBundleValue("isChild", true, intent);

            // controller_args is turned into a map through the JSON parser and copied after the
            // context values and isChild.
            LinkedTreeMap<String, Object> controller_args_linked = (LinkedTreeMap<String, Object>)JSONParser.getInstance().parse(controller_args.toString(), LinkedTreeMap.class);

            Utils.copyBundleValues(HashMapUtils.linkedTreeMapToHashMap(controller_args_linked), intent);

            Logger.onChannel(Channel.DEBUG, "# PRINTING MAP BEFORE LAUNCH ACTIVITY");
            HashMapUtils.printObjectMap(Utils.getBundleValues(intent));

            if (activity != null) {
                // The Activity route goes through NavigationFactory's permission requests before
                // launching.
                NavigationFactory.getInstance().startActivityAfterPermissionRequests(activity, intent);
            } else {
                if (!(context instanceof Activity)) {
                    // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a
                    // Context that is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

}
