/*
 * Base for building the view and the intent of a map marker. A position indexes into the list of
 * row maps in data. The constructor keeps the context and gets a LayoutInflater from it, for
 * subclasses to inflate marker layouts. holderView is left for subclasses to fill.
 */
package com.zentetix.framework.components.policies;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * MIABaseMarkerViewBinder
 *
 * Classe base per la valorizzazione di una view del marker di una mappa
 *
 */
public abstract class MIABaseMarkerViewBinder{
    public Context context;
    public LayoutInflater inflater;
    public ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
    public View holderView;

    public ArrayList<HashMap<String, Object>> getData() {
        return data;
    }

    public void setData(ArrayList<HashMap<String, Object>> data) {
        this.data = data;
    }

    public MIABaseMarkerViewBinder(Context mContext, ArrayList<HashMap<String, Object>> data) {
        super();
        context = mContext;
        // Needs a non-null context, since the inflater is read from its system services.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = data;
    }

    /**
     * Returns the view shown for the marker whose row is at this position.
     */
    public abstract View getMarkerView(int position, Marker marker);
    public abstract Intent getMarkerIntent(int position);
}
