/*
 * Shows a map with one pin at the location given in args.location. The location's latitude and
 * longitude set the pin position, and its annotation sets the pin text. The view is inflated from
 * a layout, the one-item list is built, and the map view is created and then initialised with that
 * list before styling. The component ignores messages and is ready once its view is created.
 */
package com.zentetix.framework.components;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.zentetix.framework.R;
import com.zentetix.framework.core.BitmapLoader;
import com.zentetix.framework.core.MIAMapView;
import com.zentetix.framework.core.MIAMapViewItem;

import java.util.ArrayList;

import org.json.JSONObject;

public class MIASimpleMapComponent extends MIABaseComponent {

    public boolean hasUI() {
        // simple map does build an UI
        return true;
    }

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View ret_view = inflater.inflate(R.layout.miasimplemaplayout, container, false);
        MIAMapView mapView = (MIAMapView) ret_view.findViewById(R.id.map);

        // * Collect the location from definition
        JSONObject location_obj = this.getComponent().optJSONObject("args").optJSONObject("location");

        // * Build the list of map items
        ArrayList<MIAMapViewItem> positions = new ArrayList<MIAMapViewItem>();

        // * Add the position to the positions list
        double lat_d = 0, lng_d = 0;
        try {
            // Any JSON number is accepted; a missing or non-numeric value leaves 0, so the pin falls
            // at 0,0.
            lat_d = ((Number) location_obj.get("latitude")).doubleValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Longitude follows the same rule independently, so one bad field does not reset the
            // other.
            lng_d = ((Number) location_obj.get("longitude")).doubleValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LatLng position = new LatLng(lat_d, lng_d);
        // The pin image is the map_pin drawable scaled by a factor of 1.0 and cast to
        // BitmapDrawable for the map item.
        MIAMapViewItem pos = new MIAMapViewItem(position, (BitmapDrawable) BitmapLoader.getScaledImageDrawable(R.drawable.map_pin, (float) 1.0, this.getActivity()));
        // optString gives an empty label when annotation is missing.
        pos.setText(location_obj.optString("annotation"));
        positions.add(pos);

        LayoutInflater inflater_new = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // * Init the map view
        mapView.createMapView(getActivity(), null);
        // createMapView runs before initMapView. initMapView then receives the single-pin list and
        // a fresh inflater taken from the context.
        mapView.initMapView(this.getActivity(), null, null, inflater_new, null, positions, true);

        styleComponent(ret_view);
        return ret_view;
    }

    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        componentIsReady();
    }

    public void onComponentsReady() {
    }

    public Object onMessageReceived(final String component_uid, final String component_n, Object event) {
        return null;
    }
}
