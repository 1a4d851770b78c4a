package com.zentetix.framework.components;

import android.content.Intent;
import android.os.Bundle;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.IPConstants;
import com.zentetix.framework.core.NavigationFactory;
import com.zentetix.framework.core.SettingsManager;
import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.provider.Factory;
import com.zentetix.framework.provider.factories.Controller;
import com.zentetix.framework.utils.HashMapUtils;
import com.zentetix.framework.utils.JSONUtils;
import com.zentetix.framework.utils.Utils;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * MIADetailSegueComponent.java
 * <p>
 * THIS COMPONENT IS NOT VISUAL! It shows and dismisses the loading view while performing the segue.
 *
 * @brief Component that simulates the iOS behavior of a "storyboard" segue
 * @brief by building the intent of the target controller and starting it with the detail data.
 */
@Receptors(
        value = {
                @Receptor(value = {"segue.perform_with_data", "seguePerformWithData"})
        }
)
public class MIADetailSegueComponent extends MIABaseComponent {

    /**
     * @brief this component will not have any UI
     */
    @Override
    public boolean hasUI() {
        // Returning false marks this component as non-visual; it only builds intents and toggles
        // the loading view.
        return false;
    }

    /**
     * @brief called when the component is created
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retaining the instance keeps the component alive across configuration changes so a segue
        // message arriving mid-rotation still finds it.
        super.onCreate(savedInstanceState);
        //
        // do not destroy
        this.setRetainInstance( true);
        //
        // ready
        componentIsReady();
    }

    /**
     * @brief start the controller configured in this component with the detail data
     * @param detailData
     * @return true if the activity was started
     */
    private boolean dispatchDetailData(JSONObject detailData) {
        //
        // do the segue
        boolean ranFine = false;
        // Any exception in here is only logged, and ranFine stays false, but execution still falls
        // through to the dismiss message below, so the loading view is never left showing.
        try {
            //
            // validate
            detailData = detailData == null ? new JSONObject() : detailData;
            //
            // loading dispatcher
            JSONObject loadingViewMessage = new JSONObject();
            // The loading view is shown before any work; every path after this point must reach
            // the dismiss dispatch at the end.
            loadingViewMessage.put("loading", "loading");
            getDispatcher().dispatchMessageByComponentName("loading_view", loadingViewMessage);
            //
            // get the controller that is child of this component and dispatch it data
            String controller_class = this.getComponent().optJSONObject("args").optString("controller_class");
            // A controller_class containing "loyalty" or "award", in any case, takes the loyalty
            // path; its result is kept and the dismiss below still runs.
            if(controller_class.toLowerCase().contains("loyalty") ||  controller_class.toLowerCase().contains("award")) {
                //
                // for loyalty purposes...
                ranFine = dispatchLoyaltyData(detailData);
            }
            else {
                //
                // non loyalty
                Logger.onChannel(Channel.DEBUG, "# MIADetailSegue component will dispatch to : " + controller_class);
                //
                // resolve the controller class and build the intent
                Class targetController = Factory.of(Controller.class).getControllerClass(controller_class);
                // If getControllerClass returns null the Intent has no target component; the outer
                // catch does not cover a failure that occurs only when the activity is started.
                Intent intent = new Intent(getActivity(), targetController);
                //
                // add the data and send it...
                Utils.copyBundleValues(JSONUtils.JSONObjectToHashMap(detailData), intent);
                //
                // special handling of CONTROLLER_ARGS
                String controllerArgsFromDetail = "";
                try {
                    // When the detail data carries no controller_args, getBundleValue may yield
                    // null and toString throws; the catch leaves the value as "", which then
                    // compares against the current activity's args.
                    controllerArgsFromDetail = Utils.getBundleValue(intent, "controller_args").toString();
                } catch (Exception ex) { ex.printStackTrace(); }
                //
                // get controller args...
                Object currentControllerArgs = Utils.getBundleValue(getActivity().getIntent(), "controller_args" );
                String controllerArgsFromCurrent = currentControllerArgs == null ? "" : currentControllerArgs.toString();
                // Only when the detail data brings the same controller_args as the current screen
                // are they replaced by the target controller's configured args, so the child does
                // not inherit the parent's args.
                if(controllerArgsFromDetail.equalsIgnoreCase(controllerArgsFromCurrent)) {
                    //
                    // begin a search in all controllers of the app to look for our controller_class ...
                    CopyOnWriteArrayList<ConcurrentHashMap<String, String>> allControllers = SettingsManager.getInstance().getAllControllers();
                    // Every active definition that matches overwrites controller_args again, so
                    // with duplicates the last match in list order wins.
                    for (ConcurrentHashMap<String, String> controllerDef: allControllers) {
                        //
                        // test...
                        boolean matchController = controllerDef.get("android_controller").equalsIgnoreCase(controller_class) || controllerDef.get("android_controller").equalsIgnoreCase(targetController.getSimpleName());
                        boolean activeController = controllerDef.get("active").equalsIgnoreCase("YES");
                        if(matchController && activeController) {
                            try {
                                JSONObject targetControllerArgs = new JSONObject(controllerDef.get("controller_args"));
                                // remove uniqueid
                                targetControllerArgs.remove("uniqueid");
                                Utils.copyBundleValue("controller_args",  targetControllerArgs.toString(), intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                try {
                    // get the search component requesting the current set of UI filters
                    MessageModel dataSourceDataRequested = new MessageModel();
                    dataSourceDataRequested.setTrigger_event("getFilters");
                    // Search filters are merged into detailData, which is copied into the intent
                    // again below.
                    JSONObject searchParams = (JSONObject) getDispatcher().dispatchMessageByComponentName("search", dataSourceDataRequested);
                    if(searchParams!=null) {
                        // add all the values
                        Iterator<String> keys = searchParams.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            Object val = searchParams.opt(key);
                            detailData.put(key, val);
                        }
                    }
                } catch (Exception ex) { ex.printStackTrace(); }
                //
                // copy parameters to the detail data
                copyParameter(detailData, "legacy_args");
                // These copyParameter calls also change only detailData, which is copied into the
                // intent again below.
                copyParameter(detailData, "lat");
                copyParameter(detailData, "lng");
                copyParameter(detailData, "context_args");
                copyParameter(detailData, "request_type");
                Object detailControllerArgs = detailData.remove("controller_args");
                Utils.copyBundleValues(JSONUtils.JSONObjectToHashMap(detailData), intent);
                if (detailControllerArgs != null) detailData.put("controller_args", detailControllerArgs);
                //
                Utils.copyBundleValue("isChild", Boolean.valueOf(true), intent);
                // debug info
                HashMapUtils.printObjectMap(Utils.getBundleValues(intent));
                // send it...
                //
                // check if this is a favorite CONTROLLER
                MessageModel isFavoritesController = new MessageModel(null, null, "isFavorites");
                Object isFavoritesControllerRet = getDispatcher().dispatchMessageByComponentName("favourites", isFavoritesController);
                // When this container's own dispatcher has no "favourites" component, the parent
                // container is asked, so a child screen inside a favourites screen is still
                // flagged.
                if( isFavoritesControllerRet == null && getMiaBaseComponentContainer().getParent() != null ) {
                    isFavoritesControllerRet = getMiaBaseComponentContainer().getParent().getDispatcher().dispatchMessageByComponentName("favourites", isFavoritesController);
                }
                if(isFavoritesControllerRet != null) {
                    // add for return...
                    Utils.copyBundleValue("fromFavorites", "YES", intent);
                }
                // ranFine becomes true only after the start request returns without throwing.
                NavigationFactory.getInstance().startActivityAfterPermissionRequests(this.getActivity(), intent);
                //
                // ranFine
                ranFine = true;

            }
            //
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        //
        // dismiss the loading view to go ahead and do a seamless segue...
        JSONObject dismissLoadingViewMessage = new JSONObject();
        try {
            // The dismiss runs whether or not the segue succeeded.
            dismissLoadingViewMessage.put("dismiss", "dismiss");
        } catch (JSONException jex) { jex.printStackTrace(); }
        getDispatcher().dispatchMessageByComponentName("loading_view", dismissLoadingViewMessage);
        //
        // return
        return ranFine;
    }

    /**
     * @brief start the loyalty controller with the detail data
     * @param detailData
     * @return true if the activity was started
     */
    private boolean dispatchLoyaltyData(JSONObject detailData) {
        // ranFine starts true and turns false only when the outer block throws; a failure while
        // copying extras is swallowed inside and still counts as success.
        boolean ranFine = true;
        //
        // dispatch the data into an intent and start the activity
        try {
            //
            // get the controller that is child of this component and dispatch it data
            String controller_class = this.getComponent().optJSONObject("args").optString("controller_class");
            // The loyalty path builds its intent by name through NavigationFactory rather than
            // through the controller Factory.
            Intent intent = NavigationFactory.getInstance().getIntentByName(getActivity(), controller_class);
            //
            // copy the detail data into the intent
            try {
                Iterator<String> keys = detailData.keys();
                while (keys.hasNext()) {
                    String key   = keys.next();
                    Object val   = detailData.opt(key);
                    //
                    // controller args are not copied
                    if(key.equalsIgnoreCase("controller_args")) {
                        // controller_args is skipped, so the loyalty controller keeps the args its
                        // intent was built with.
                        continue;
                    }
                    //
                    // add to the intent...
                    Utils.copyBundleValue(key, val, intent );
                }
                //
                // user loyalty points
                Utils.copyBundleValue("isChild",       Boolean.valueOf(true ), intent);
                // The stored loyalty points are passed along so the target can show them without
                // another lookup.
                Utils.copyBundleValue("user_loyalty_points", IPConstants.getKeySafely("user_loyalty_points"), intent);

            } catch (Exception ex) { ex.printStackTrace(); }
            //
            // debug info
            HashMapUtils.printObjectMap(Utils.getBundleValues(intent));
            //
            // send it...
            NavigationFactory.getInstance().startActivityAfterPermissionRequests(this.getActivity(), intent);
            //
        } catch (Exception ex) {
            ex.printStackTrace();
            ranFine = false;
        }
        //
        // return
        return ranFine;
    }

    /**
     * @brief handles segue messages
     * @param componentID The component UUID
     * @param componentType The type of component: i.e: iphone.text_edit
     * @param message this message object
     */
    @Override
    public Object onMessageReceived(String componentID, String componentType, Object message) {
        // Handles three triggers: dispatch_segue/segue_perform_with_data start the configured
        // controller, performSegueToContainer starts a controller named in the data, and getIntent
        // returns an Intent without starting it.
        Logger.onChannel(Channel.DEBUG, "# MIADETAILSEGUE HAS RECEIVED A MESSAGE : " + (message != null ? message.toString() : "<null>"));
        //
        // check message
        if(message != null && message instanceof MessageModel) {
            //
            // get the message
            MessageModel messageModel = (MessageModel)message;
            // A null trigger_event throws a NullPointerException here, which is not caught.
            String triggerEvent = messageModel.getTrigger_event();
            Object messageData  = messageModel.getMessage();
            //
            // check the action
            if(triggerEvent.equalsIgnoreCase("dispatch_segue") || triggerEvent.equalsIgnoreCase("segue_perform_with_data")) {
                if(messageData!=null && messageData instanceof JSONObject) {
                    // Returns the Boolean from dispatchDetailData; non-JSONObject data falls
                    // through to null.
                    return this.dispatchDetailData((JSONObject)messageData);
                }
            }
            else {
                // performSegueToContainer requires instance_id in the data; a missing key throws
                // in get, the catch logs it, and the loading view is still dismissed.
                if(triggerEvent.equalsIgnoreCase("performSegueToContainer")) {
                    if(messageData instanceof JSONObject) {
                        JSONObject detailData = (JSONObject)messageData;
                        //
                        // segue
                        try {
                            //
                            // validate
                            detailData = detailData.length() == 0 ? new JSONObject() : detailData;
                            //
                            // loading dispatcher
                            JSONObject loadingViewMessage = new JSONObject();
                            loadingViewMessage.put("loading", "loading");
                            // Same show-then-dismiss pairing as dispatchDetailData; the dismiss
                            // below runs even if building the intent fails.
                            getDispatcher().dispatchMessageByComponentName("loading_view", loadingViewMessage);
                            //
                            // clone the intent from instance...
                            Intent intent = NavigationFactory.getInstance().getIntentByInstance(getContext(), detailData.get("instance_id").toString());
                            //
                            // the target controller may not have been initiated
                            if(intent == null) {
                                //
                                // build it from the controller class
                                intent = NavigationFactory.getInstance().getIntentByName(getActivity(), detailData.get("controller_class").toString());
                            }

                            //
                            // remove ISCHILD
                            if(detailData.has( "isChild")){
                                // Any incoming isChild is replaced so the target always sees true.
                                detailData.remove( "isChild");
                            }
                            //
                            // add segue target
                            detailData.put("isChild", Boolean.valueOf(true));
                            //
                            // copy search filters...
                            try {
                                //
                                // get the search component requesting the current set of UI filters
                                MessageModel dataSourceDataRequested = new MessageModel();
                                dataSourceDataRequested.setTrigger_event("getFilters");
                                // A null reply from "search" throws when keys() is called; the
                                // inner catch skips the filter merge and the segue continues.
                                JSONObject searchParams = (JSONObject) getDispatcher().dispatchMessageByComponentName("search", dataSourceDataRequested);
                                // add all the values
                                Iterator<String> keys = searchParams.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    Object val = searchParams.opt(key);
                                    detailData.put(key, val);
                                }

                            } catch (Exception ex) { ex.printStackTrace(); }
                            //
                            // copy parameters to the detail data
                            copyParameter(detailData, "legacy_args");
                            copyParameter(detailData, "lat");
                            copyParameter(detailData, "lng");
                            copyParameter(detailData, "context_args");
                            //
                            // put the detail data
                            Utils.copyBundleValues(JSONUtils.JSONObjectToHashMap(detailData), intent);
                            // debug info
                            HashMapUtils.printObjectMap(Utils.getBundleValues(intent));
                            //
                            // check if this is a favorite CONTROLLER
                            MessageModel isFavoritesController = new MessageModel(null, null, "isFavorites");
                            Object isFavoritesControllerRet = getDispatcher().dispatchMessageByComponentName("favourites", isFavoritesController);
                            if( isFavoritesControllerRet == null && getMiaBaseComponentContainer().getParent() != null ) {
                                isFavoritesControllerRet = getMiaBaseComponentContainer().getParent().getDispatcher().dispatchMessageByComponentName("favourites", isFavoritesController);
                            }
                            if(isFavoritesControllerRet != null) {
                                // add for return...
                                Utils.copyBundleValue("fromFavorites", "YES", intent);
                            }
                            //
                            // send it...
                            NavigationFactory.getInstance().startActivityAfterPermissionRequests(this.getActivity(), intent);
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        //
                        // dismiss the loading view to go ahead and do a seamless segue...
                        JSONObject dismissLoadingViewMessage = new JSONObject();
                        try {
                            dismissLoadingViewMessage.put("dismiss", "dismiss");
                        } catch (JSONException jex) {
                            jex.printStackTrace();
                        }
                        getDispatcher().dispatchMessageByComponentName("loading_view", dismissLoadingViewMessage);
                        //
                        // do not return anything
                        //
                    }
                }
                else {
                    // getIntent reads its data from extra_info, not from the message, and returns
                    // the built Intent; on any exception it falls through to null.
                    if(triggerEvent.equalsIgnoreCase("getIntent")) {
                        //
                        // need to build an intent without starting activity...
                        Intent intent;
                        try {
                            //
                            // loading dispatcher
                            JSONObject loadingViewMessage = new JSONObject();
                            loadingViewMessage.put("loading", "loading");
                            // The loading view is shown here and dismissed in the finally block.
                            getDispatcher().dispatchMessageByComponentName("loading_view", loadingViewMessage);
                            //
                            // get the controller noted in the component
                            String controller_class = this.getComponent().optJSONObject("args").optString("controller_class");
                            Class targetController = Factory.of(Controller.class).getControllerClass(controller_class);
                            intent = new Intent(getActivity(), targetController);
                            //
                            // add the data and send it...
                            JSONObject detailDataAsJSONObject = null;
                            if(messageModel.getExtra_info() instanceof JSONObject) {
                                detailDataAsJSONObject = (JSONObject)messageModel.getExtra_info();
                            }
                            //
                            // prepare detail data
                            JSONObject detailData = detailDataAsJSONObject == null || detailDataAsJSONObject.length() ==0 ? new JSONObject() : detailDataAsJSONObject;
                            //
                            // segue
                            detailData.put("isChild", Boolean.valueOf(true));
                            // copy parameters to the detail data
                            copyParameter(detailData, "legacy_args");
                            copyParameter(detailData, "lat");
                            copyParameter(detailData, "lng");
                            copyParameter(detailData, "context_args");
                            //
                            // put the detail data
                            Utils.copyBundleValues(JSONUtils.JSONObjectToHashMap(detailData), intent);
                            //
                            // all done
                            return intent;
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        finally {
                            JSONObject dismissLoadingViewMessage = new JSONObject();
                            try {
                                dismissLoadingViewMessage.put("dismiss", "dismiss");
                            } catch (JSONException jex) {
                                jex.printStackTrace();
                            }
                            getDispatcher().dispatchMessageByComponentName("loading_view", dismissLoadingViewMessage);
                        }

                    }
                }
            }
        }
        //
        // do not return anything
        return null;
    }

    // Nothing to wait for: this component has no child components.
    @Override
    public void onComponentsReady() {
    }

    /**
     * @brief copy a parameter from the activity into the detail data
     * @param detailData
     * @param parameter
     */
    private void copyParameter(JSONObject detailData, String parameter) {
        try {
            // Each value is read from the current activity's intent and stored as its toString;
            // absent values leave detailData unchanged.
            Object _legacy_args = Utils.getBundleValue(getActivity().getIntent(), parameter);
            if (_legacy_args != null) {
                String _strValue    = _legacy_args.toString();
                //
                // put the new entry into the detailData
                detailData.put(parameter, _strValue);
            }
        } catch (Exception ex) { ex.printStackTrace(); }

    }
    //
    // receptor connectors
    private void seguePerformWithData(Object data) {
        // Non-JSONObject payloads are ignored; the Boolean result is dropped since receptors
        // return nothing.
        if(data!=null && data instanceof JSONObject) {
            this.dispatchDetailData((JSONObject)data);
        }
    }

}
// end class
