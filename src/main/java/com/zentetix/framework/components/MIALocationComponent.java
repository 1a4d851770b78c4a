/*
 * Shows a map of pins built from a JSON array of records and relays map interactions to the
 * framework as signals. onCreateView reads its settings from the component's "args" object and
 * creates the map view. onViewCreated registers the component with the dispatcher, and onMapLoaded
 * reports it ready. When all components are ready, onComponentsReady asks the data-source
 * component (in this container, then in its parent) for data, or falls back to records cached in
 * the object store under "ds_data". A "dataChanged" message replaces d_data and calls buildMap,
 * which turns each record that has a location into a marker. The receptors recenter the map on the
 * pins or the user and fire focus signals carrying nav-bar button details.
 */
package com.zentetix.framework.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.R;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.components.policies.MIABaseBindingLocation;
import com.zentetix.framework.components.policies.MIABaseMarkerViewBinder;
import com.zentetix.framework.components.policies.MIADefaultLocationBinder;
import com.zentetix.framework.core.BitmapLoader;
import com.zentetix.framework.core.MIAMapFragment;
import com.zentetix.framework.core.MIAMapView;
import com.zentetix.framework.core.MIAMapViewItem;
import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.objectstore.ObjectStore;
import com.zentetix.framework.utils.JSONUtils;
import com.zentetix.framework.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each receptor pairs an incoming event name with the private method of this class that handles
 * it, such as setFocus.
 */
@Receptors({
        @Receptor({"map_view.focus", "setFocus"}),
        @Receptor({"map_view.focus_pin", "setFocusOnPin"}),
        @Receptor({"map_view.focus_user_location", "setFocusOnUserLocation"}),
        @Receptor({"map_view.add_annotation_data", "addAnnotationData"})
})
@Signals({
        // Each signal pairs an outgoing event name with the key later passed to fireSignal, such
        // as "onDidFocusPin".
        @Signal({"map_view.did_focus_user", "onDidFocusUser"}),
        @Signal({"map_view.did_focus_pin", "onDidFocusPin"}),
        @Signal({"map_view.did_deselect_annotation", "onDidDeselectAnnotation"}),
        @Signal({"map_view.did_select_annotation", "onDidSelectAnnotation"}),
        @Signal({"map_view.tap_accessory_view", "onTapAccessoryView"}),
        @Signal({"map_view.payload_to_location", "onPayloadToLocation"})
})
public class MIALocationComponent extends MIABaseComponent implements MIAMapFragment.OnMapListener {

    private MIAMapView mapView = null;
    // Records currently on the map; a marker's list position is an index into this array, which
    // getMarkerIntent uses to find the record again.
    private JSONArray d_data;
    // Becomes true only when the "show_user_location" arg parses as the number 1.
    private boolean showUserLocation = false;
    // Name of a drawable resource used for every pin; an empty value selects the bundled map_pin
    // drawable.
    private String pin_image = "";
    // Sent as the "title" in the payload fired after focusing on the pins (see didFocusOnPin).
    private String navBarIconFocusUser;
    // Sent as the "title" in the payload fired after focusing on the user (see didFocusOnUser).
    private String navBarIconFocusPin;
    private String navBarButtonId;
    private String annotation_binding = "";
    // Id of the component first asked for the Intent that opens a tapped marker's detail.
    private String detailSegueId = null;
    // Id of the component that supplies the records; it is also passed to the dispatcher at
    // registration.
    private String dataSourceId = null;
    private MIABaseMarkerViewBinder marker_binding;

    // Set in buildMap only when there are records, so a later build with no records keeps the
    // previous binder.
    private MIABaseBindingLocation location_binder = null;
    // Rebuilt from scratch on every buildMap call.
    private ArrayList<MIAMapViewItem> positions = new ArrayList<>();

    // Set to true once onComponentsReady runs.
    boolean componentsReady = false;


    public MIALocationComponent() {
    }


    @Override
    public boolean hasUI() {
        // The map view returned from onCreateView is this component's UI.
        return true;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container_v, Bundle savedInstanceState) {
        // Each arg is read in its own try block, so a failure on one (for example a null pointer
        // when "args" is absent) still lets the rest be read. optString gives "" for a missing
        // key.
        try {
            navBarIconFocusUser = ((JSONObject) getComponent().optJSONObject("args")).optString("nav_bar_icon_focus_user");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            navBarIconFocusPin = ((JSONObject) getComponent().optJSONObject("args")).optString("nav_bar_icon_focus_pin");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            navBarButtonId = ((JSONObject) getComponent().optJSONObject("args")).optString("nav_bar_button_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Example: "1" or "1.0" parses to 1.0 and gives true, and "0" gives false. A missing
            // key gives "", which throws NumberFormatException; the catch leaves the flag false.
            this.showUserLocation = Float.parseFloat(((JSONObject) getComponent().optJSONObject("args")).optString("show_user_location")) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.pin_image = ((JSONObject) getComponent().optJSONObject("args")).optString("pin_image");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.annotation_binding = ((JSONObject) getComponent().optJSONObject("args")).optString("annotation_binding");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Once "args" exists, a missing key gives "" rather than null, so these ids become
            // empty strings instead of staying null.
            this.detailSegueId = ((JSONObject) getComponent().optJSONObject("args")).optString("detail_segue_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.dataSourceId = ((JSONObject) getComponent().optJSONObject("args")).optString("data_source_id");
		}catch (Exception e){
			e.printStackTrace();
		}

        mapView = new MIAMapView(getActivity());


        // This component is passed as the map listener, and its onMapLoaded reports readiness.
        mapView.createMapView(getActivity(), this);
        // The map starts with no records until a data source answers or cached data is found.
        d_data = new JSONArray();
        return mapView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers this component with the container's dispatcher under its uid and name,
        // together with dataSourceId.
        getMiaBaseComponentContainer().getDispatcher().registerComponent( onUidRequested() , onNameRequested() , dataSourceId , this );
        Logger.onChannel(Channel.DEBUG, "### LOCATION COMPONENT ASKING DATA WITH UID " + onUidRequested() + " ON INSTANCE " + getMiaBaseComponentContainer().getInstance_id());
    }

    @Override
    public void onMapLoaded() {
        // Readiness is reported only after the map has loaded. The non-UI components below report
        // it directly in onCreate.
        componentIsReady();
    }



    @Override
    public Object onMessageReceived(String uid, String method, Object sender) {


        // Any sender that is not a MessageModel is replaced by a fresh MessageModel.
        MessageModel request = new MessageModel();

        if(sender instanceof MessageModel){
            request = (MessageModel)sender;
        }


        String trigger_event = request.getTrigger_event();
        // Trigger events are matched ignoring case; any other event is ignored, and every path
        // returns null.
        if(trigger_event.equalsIgnoreCase("updateRegion")){

            // Zooms and pans the map so that it covers the current pins.
            mapView.centerOnPins();
        }else if(trigger_event.equalsIgnoreCase("canMeasure")){
            if(mapView != null){
                // Boolean.parseBoolean accepts only "true" in any case, so "1" or "yes" turns
                // measuring off.
                mapView.setCanMeasure(Boolean.parseBoolean(request.getMessage().toString()));
            }

        }else if(trigger_event.equalsIgnoreCase("dataChanged")){
            // A "dataChanged" message must carry a JSONObject or null. Null, or an object without
            // a "data" array, clears the map to an empty record set.
            JSONObject model = (JSONObject)request.getMessage();
            if(model != null && model.optJSONArray("data") != null){
                d_data = model.optJSONArray("data");
            }else{
                d_data = new JSONArray();
            }
            // Markers are rebuilt from the new records straight away.
            buildMap();
         }

        return null;
    }


    @Override
    public void onComponentsReady() {
        Logger.onChannel(Channel.DEBUG, "# LOCATION COMPONENT ON COMPONENTS READY!");
        componentsReady = true;
        // The object store holds records cached under "ds_data", used when no data source can be
        // reached.
        ObjectStore objectStore = new ObjectStore(this.getContext());
        // The data source is looked up first in this container. If found, the cached "ds_data" is
        // dropped and a "dataRequested" message with extra info "FALSE" is sent to it.
        if(this.getMiaBaseComponentContainer().getComponentById(dataSourceId) != null){
            objectStore.remove("ds_data");
            MessageModel dataRequested = new MessageModel();
            dataRequested.setTrigger_event("dataRequested");
            dataRequested.setExtra_info("FALSE");
            try{
                getDispatcher().dispatchMessageByComponentId(this.dataSourceId,dataRequested);
            }catch (Exception e){
                e.printStackTrace();
            }

        }else if (this.getMiaBaseComponentContainer().getParent() != null && this.getMiaBaseComponentContainer().getParent().getComponentById(dataSourceId) != null){
            objectStore.remove("ds_data");
            MessageModel dataRequested = new MessageModel();
            dataRequested.setTrigger_event("dataRequested");
            dataRequested.setExtra_info("FALSE");
            try{
                this.getMiaBaseComponentContainer().getParent().getDispatcher().dispatchMessageByComponentId(this.dataSourceId,dataRequested);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            // With no data source reachable, records come from the cache. HashMap and
            // LinkedTreeMap entries are converted to JSONObjects, JSONObjects are kept, and
            // anything else is skipped. For example, a cached list of two maps and one string
            // yields two records.
            d_data = new JSONArray();
            if(objectStore.contains("ds_data")){
                ArrayList<Object> object = objectStore.get("ds_data", ArrayList.class);
                for(int i = 0; i < object.size(); i++){
                    if(object.get(i) instanceof HashMap){
                        d_data.put(JSONUtils.HashMapToJSONObject((HashMap)object.get(i)));
                    }else if (object.get(i) instanceof LinkedTreeMap){
                        d_data.put(JSONUtils.LinkedTreeMapToJSONObject((LinkedTreeMap)object.get(i)));
                    }else if (object.get(i) instanceof JSONObject){
                        d_data.put(object.get(i));
                    }
                }
                Logger.onChannel(Channel.DEBUG,"# printing out ds_data : "+ ((d_data != null)?d_data.toString():"0"));
                // The map is built only when cached data exists. The cache is then removed, so it
                // is used once.
                buildMap();
                objectStore.remove("ds_data");
            }
        }
    }



    // Called on each data change. The tap and selection listener is replaced every time, but the
    // marker-intent loader is installed only on the first call. The markers and the binder are
    // then passed to initMapView.
    public void buildMap() {


        try {
            mapView.setOnMapListener(new MIAMapView.OnMapListener() {
                @Override
                public void onClickListener(View v, LatLng pin, LatLng user) {

                    // Every accessory tap fires onTapAccessoryView. The route payload (slat/slng
                    // for the user, dlat/dlng for the pin) follows only when both positions are
                    // known.
                    fireSignal("onTapAccessoryView", v);
                    if (pin != null && user != null) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("slat",user.latitude);
                            jsonObject.put("slng",user.longitude);
                            jsonObject.put("dlat",pin.latitude);
                            jsonObject.put("dlng",pin.longitude);
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                        fireSignal("onPayloadToLocation", jsonObject);
                    }
                }

                @Override
                public void onAnnotationSelected(View v) {
                    fireSignal("onDidSelectAnnotation", v);
                }

                @Override
                public void onAnnotationUnselected(View v) {
                    fireSignal("onDidDeselectAnnotation", v);
                }
            });

            // A loader that is already set is kept, so repeated builds do not replace it.
            if(mapView.getOnLoadMarkerView() == null) {
                //set the default behaviour of apertura click
                mapView.setOnLoadMarkerView(new MIAMapView.OnLoadMarkerView() {
                    // Lives on the loader object, so a value found on one call is still set on
                    // later calls that find none.
                    Object legacy_args = null;

                    @Override
                    public Intent getMarkerIntent(int position) {
                        // A direct "legacy_args" bundle value overrides one found inside the
                        // "controller_args" JSON string, because it is checked second.
                        HashMap<String,Object> values = Utils.getBundleValues(getActivity());
                        if(values.containsKey("controller_args") && values.get("controller_args") != null && values.get("controller_args") instanceof String) {
                            try {
                                JSONObject controller_args = new JSONObject(values.get("controller_args").toString());
                                if (controller_args.has("legacy_args")) {
                                    legacy_args = controller_args.opt("legacy_args");
                                }
                            }catch (JSONException je){
                                je.printStackTrace();
                            }
                        }
                        if(values.containsKey("legacy_args") && values.get("legacy_args") != null){
                            legacy_args = values.get("legacy_args");
                        }
                        MessageModel getIntent = new MessageModel();
                        getIntent.setTrigger_event("getIntent");
                        // The record at the marker's list position travels with the request.
                        // optJSONObject gives null if the index is out of range or the entry is
                        // not an object.
                        getIntent.setExtra_info(d_data.optJSONObject(position));
                        // The Intent is looked up in order: the detailSegueId component here, then
                        // in the parent container, then the target uid. The first non-null answer
                        // wins.
                        Intent intent = (Intent)getDispatcher().dispatchMessageByComponentId(detailSegueId,getIntent);
                        if(intent == null) {
                            if(getMiaBaseComponentContainer().getParent() != null && getMiaBaseComponentContainer().getParent().getDispatcher() != null){
                                intent = (Intent)getMiaBaseComponentContainer().getParent().getDispatcher().dispatchMessageByComponentId(detailSegueId,getIntent);
                            }
                        }
                        if(intent == null){
                            intent = (Intent)getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(), getIntent);
                        }
                        if(intent != null) {
                            // The record's fields, any legacy_args and isChild=true are copied
                            // into the Intent's extras. If no component supplied an Intent, null
                            // is returned.
                            Utils.copyBundleValues(JSONUtils.JSONObjectToHashMap(d_data.optJSONObject(position)), intent);
                            if(legacy_args != null) {
                                Utils.copyBundleValue("legacy_args", legacy_args, intent);
                            }
                            Utils.copyBundleValue("isChild", true , intent);
                        }
                        return intent;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Records without a location are skipped, but each marker keeps its record index. For
        // example, if only records 0 and 2 have coordinates, two markers are built with list
        // positions 0 and 2.
        positions = new ArrayList<>();
        if(d_data != null && d_data.length() > 0) {
            String location_binding = getComponent().optJSONObject("args").optString("location_binding");
            if(location_binding != null && location_binding.length() != 0){
                if(location_binding.equalsIgnoreCase("")){
                   }
            }
            // The default binder reads coordinates from d_data, and getLocation returns null for a
            // record it cannot place.
            location_binder = new MIADefaultLocationBinder(d_data);
            for(int i = 0; i < d_data.length(); i++){

                LatLng location = location_binder.getLocation(i);

               if(location != null){
                   MIAMapViewItem pos = new MIAMapViewItem(location, null);
                   // Each marker gets its own call to getMapPinBitmapDrawable.
                   pos.setMarkerIcon(getMapPinBitmapDrawable());
                   pos.setList_position(i);
                   positions.add(pos);
               }

            }
        }

        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // Hands the binder, records, markers, layout inflater and user-location flag to the map
        // view to draw.
        mapView.initMapView(this.getActivity(), location_binder , d_data , li , null, positions, showUserLocation);

    }

    // Looks up pin_image as a drawable name in the app package. getIdentifier returns 0 when the
    // name is unknown, and getDrawable(0) then throws. A drawable that is not a BitmapDrawable
    // fails the cast. In both cases the catch returns null. A found icon also marks the map as
    // having a custom drawable.
    private BitmapDrawable getMapPinBitmapDrawable(){
        BitmapDrawable icon = null;

        if (pin_image != null && !pin_image.equalsIgnoreCase("")) {
            try {
                icon = (BitmapDrawable) getContext().getResources().getDrawable(
                        getContext().getApplicationContext().getResources().getIdentifier(
                                pin_image, "drawable", getContext().getPackageName()));
            /* customize the pin image */
                if (icon != null) {
                    mapView.setHasCustomDrawable(true);
                }
            } catch (Exception e) {
                icon = null;
            }
        } else {
            // With no pin_image, the bundled map_pin is loaded at scale 1.
            icon = (BitmapDrawable) BitmapLoader.getScaledImageDrawable(R.drawable.map_pin, 1f, getActivity());
        }
        return icon;
    }

    /************************************/
    /**                                **/
    /**        HELPERS                 **/
    /**                                **/
    /************************************/


    private void didFocusOnPin(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title",navBarIconFocusUser);
            jsonObject.put("button_id",navBarButtonId);
            // Tag "1" matches the user branch of setFocus, so passing this payload back to
            // setFocus centers on the user next.
            jsonObject.put("tag","1");
        }catch (JSONException je){
            je.printStackTrace();
        }
        fireSignal("onDidFocusPin", jsonObject);
    }

    private void didFocusOnUser(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title",navBarIconFocusPin);
            jsonObject.put("button_id",navBarButtonId);
            // Tag "0" falls into the pin branch of setFocus, so passing this payload back centers
            // on the pins next.
            jsonObject.put("tag","0");
        }catch (JSONException je){
            je.printStackTrace();
        }
        fireSignal("onDidFocusUser", jsonObject);
    }

    /************************************/
    /**                                **/
    /**          RECEPTORS             **/
    /**                                **/
    /************************************/

    private void setFocus(Object json_object) {
        // Anything that is not a JSONObject is ignored. The tag is compared as text, so a number 1
        // or the string "1" selects the user. Any other value, including a missing tag (which
        // becomes "null"), selects the pins.
        if(json_object != null && json_object instanceof JSONObject){
            JSONObject jsonObject = (JSONObject)json_object;
            if((jsonObject.opt("tag") + "").equalsIgnoreCase("1")) {
                setFocusOnUserLocation(null);
            }else{
                setFocusOnPin(null);
            }
        }
    }

    private void setFocusOnPin(Object arguments) {
        // The receptor argument is ignored. The map recenters first, then the focus signal is
        // fired.
        mapView.centerOnPins();
        didFocusOnPin();
    }

    private void setFocusOnUserLocation(Object arguments) {
        mapView.centerOnUser();
        didFocusOnUser();
    }


    private void addAnnotationData(Object field_data) {
        JSONArray dataset = null;
        // Only a JSONArray is accepted; any other value leaves dataset null.
        if(field_data != null && field_data instanceof JSONArray) {
            dataset = (JSONArray) field_data;
        }
        if(dataset != null){
            for(int j = 0; j < dataset.length();j++){
                JSONObject jsonObject = dataset.optJSONObject(j);
            }
        }
    }
}
