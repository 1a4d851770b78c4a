package com.zentetix.framework.components.policies;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;

/**
 * MIABaseBindingLocation
 *
 * Base class that reads the location, title, subtitle and image of each record of a map's data.
 * Positions index into the data array.
 */
public abstract class MIABaseBindingLocation {

    /**
     * Every position is an index into this array, from 0 to length() - 1.
     */
    protected JSONArray data;

    public MIABaseBindingLocation(JSONArray data) {
        this.data = data;
    }

    /**
     * Subclasses choose which fields of the record hold each value.
     */
    public abstract LatLng getLocation(int position);

    public abstract String getTitle(int position);

    public abstract String getSubtitle(int position);

    public abstract String getImage(int position);
}
